package in.lanmenia.wgt.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import in.lanmenia.wgt.activity.PayUActivity;
import in.lanmenia.wgt.activity.PaytmActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * @param listView
     * @purpose Use this method if the list view is inside scroll to measure the height
     * */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter(); // get listview adapter
        if (listAdapter == null) {
            return;
        }
        // A null adapter returns early and leaves the height unchanged. Each row is inflated and
        // measured unconstrained, then dividers between rows are added: 3 rows of 40px with a 2px
        // divider give 124.
        int totalHeight = 0; // set totalHeight zero before iterating
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View mView = listAdapter.getView(i, null, listView);
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight(); //summing up height
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // No divider below an empty list, so its height is 0 and not -1 or -2, which layout
        // params read as match-parent and wrap-content.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static String get2DecimalValue(String s) {
        // Always exactly two fraction digits in the default locale: "3.456" gives "3.46", "5"
        // gives "5.00". Non-numeric input throws NumberFormatException.
        Double f = Double.parseDouble(s);
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);
        String part = df.format(f);
        return part;
    }

    public static String doubleToStringNoDecimal(double d) {
        // Locale.US grouping, no fraction digits, the fraction cut as in getSplitedString:
        // 1234567.6 gives "1,234,567".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###");
        formatter.setRoundingMode(RoundingMode.DOWN);
        return formatter.format(d);
    }

    public static String getSplitedString(String s) {
        // The fraction is cut, not rounded, to two digits: "12.345" gives ".34", "12.5" gives
        // ".50", "12" gives ".00".
        return s.contains(".") ? "." + (s.split("\\.")[1].length() > 1 ? s.split("\\.")[1].substring(0, Math.min(s.split("\\.")[1].length(), 2)) : s.split("\\.")[1] + "0") : ".00";
    }

    /**
     * For a screen whose view goes away: closes its wait dialog, cancels the queue's requests so
     * that no answer reaches the screen, and stops the queue's threads. The next request's
     * queue.start() starts them again. A screen that never made its queue passes null.
     */
    public static void stopRequests(RequestQueue queue, Dialog pd) {
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (queue == null)
            return;
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Empty listener; the dialog closes on OK by itself.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public static String getDateFromMillisecond(long milliseconds) {
        // Formatted in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // Create a calendar object that will convert the date and time value in milliseconds to some other display format
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return formatter.format(calendar.getTime());
    }

    public static String calculateTime(String timeinMinutes) {

        // Minutes since midnight to 12-hour text with no space: "90" gives "1:30AM", "720" gives
        // "12:00PM", "780" gives "1:00PM", "5" gives "12:05AM".
        int time_in_hours = Integer.parseInt(timeinMinutes) / 60;
        int remaining_minute = Integer.parseInt(timeinMinutes) - time_in_hours * 60;
        String am_or_pm = "";

        if (time_in_hours < 12) {
            int hour = time_in_hours == 0 ? 12 : time_in_hours;
            am_or_pm = (remaining_minute == 0 ? (hour + ":" + "00" + "AM") : (hour + ":" + getHourAndMinute(remaining_minute + "") + "AM"));
        } else if (time_in_hours > 12) {
            am_or_pm = (remaining_minute == 0 ? ((time_in_hours - 12) + ":" + "00" + "PM") : ("" + (time_in_hours - 12) + ":" + getHourAndMinute(remaining_minute + "") + "PM"));
        } else {
            am_or_pm = (remaining_minute == 0 ? ("" + time_in_hours + ":" + "00" + "PM") : ("" + time_in_hours + ":" + getHourAndMinute(remaining_minute + "") + "PM"));
        }
        return am_or_pm;
    }

    public static boolean areOnTheSameDay(Date dateA, Date dateB) {
        // Compares day, month and year in the default time zone; the time of day is ignored.
        return dateA.getDate() == dateB.getDate() && dateA.getMonth() == dateB.getMonth() && dateA.getYear() == dateB.getYear();
    }

    /**
     * 86,400,000 fits in an int, so the int product does not overflow.
     */
    public static final long MILLIS_IN_A_DAY = 1000 * 60 * 60 * 24;

    public static int differenceInDays(Date from, Date to) {
        // Both instants are shifted by their own zone offsets to local time, and the difference is
        // rounded so a daylight-saving hour does not change the count. Positive when to is
        // later: the 1st to the 3rd gives 2.
        if (!areOnTheSameDay(from, to)) {
            long fromTime = from.getTime();
            long fromOffset = -(from.getTimezoneOffset() * 60 * 1000);
            fromTime += fromOffset;
            long toTime = to.getTime();
            long toOffset = -(to.getTimezoneOffset() * 60 * 1000);
            toTime += toOffset;
            long diff = toTime - fromTime;
            return (int) Math.round(diff / ((double) MILLIS_IN_A_DAY));
        } else
            return 0;
    }

    public static String getHourAndMinute(String hourOrMinute) {
        // Pads a single character: "5" gives "05".
        return hourOrMinute.length() > 1 ? hourOrMinute : "0" + hourOrMinute;
    }

    public static boolean isOnline(Context cntext) {
        // Reports only that a network is connected, not that a server is reachable.
        ConnectivityManager cm = (ConnectivityManager) cntext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Re-formats a dd-MM-yyyy date string; returns null if it can't be parsed.
     * */
    public static String formatDate(String dateString){
        // Source and destination patterns match, so this only normalises: "1-2-2020" gives
        // "01-02-2020"; lenient parsing turns "32-01-2020" into "01-02-2020".
        SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date = sourceFormat.parse(dateString);
            SimpleDateFormat destFormat = new SimpleDateFormat("dd-MM-yyyy");
            String result = destFormat.format(date);
return result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first and last day of the current month.
     * */
    public static Date[] getDateRangeForMonth() {
        Date strStartDate = new Date();
        // The start keeps the current time of day. The month is added while the day is 1, so no
        // clamping occurs; stepping back a day then gives the month's last day, the 29th in a
        // 29-day month.
        strStartDate.setDate(1);
        Calendar c = Calendar.getInstance();
        c.setTime(strStartDate);
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DATE, -1);
        Date strEndDate = c.getTime();
        return new Date[]{strStartDate, strEndDate};
    }

    /**
     * Formats a date range; a missing start defaults to today, a missing end
     * to the last day of the start date's month.
     * */
    public static String setDateRangeText(Date start, Date end) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        // Output is "dd MMM yyyy  -  dd MMM yyyy".
        String startStr=null,endStr=null;

        if(start == null) {
            startStr = dateFormat.format(new Date());
            start = new Date();
        }
        else
            startStr = dateFormat.format(start);

        if (end == null) {
            Date strStartDate = start;
            // setDate(1) changes the caller's start object; startStr was formatted beforehand, so
            // the text still shows the original start.
            strStartDate.setDate(1);
            Calendar c = Calendar.getInstance();
            c.setTime(strStartDate);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, -1);
            end = c.getTime();
        }

        endStr = dateFormat.format(end);

        return startStr + "  -  " + endStr;
    }

    public static void parseSignJson(String ifsignjson, Activity activity,String paymentgateway, String merchantid){
        try {
            JSONObject jsonObject = new JSONObject(ifsignjson);

            // Only "PAY_U" and "PAY_TM" start an activity; other values do nothing. A missing key
            // makes getString throw, which is caught and logged, and no activity starts.
            if (!paymentgateway.isEmpty()) {
                if (paymentgateway.equals("PAY_U")) {
                    Intent payUIntent = new Intent(activity, PayUActivity.class);
                    payUIntent.putExtra("amount", jsonObject.getString("amount"));
                    payUIntent.putExtra("email", jsonObject.getString("email"));
                    payUIntent.putExtra("firstname", jsonObject.getString("firstname"));
                    payUIntent.putExtra("hash", jsonObject.getString("hash"));
                    payUIntent.putExtra("installmentId", jsonObject.getString("installmentId"));
                    payUIntent.putExtra("key", jsonObject.getString("key"));
                    payUIntent.putExtra("lastname", jsonObject.getString("lastname"));
                    payUIntent.putExtra("mode", jsonObject.getString("mode"));

                // A non-empty pgUrl is sent as the payuUrl extra, otherwise payuUrl is; both
                // gateways use the payuUrl extra name.
                if(jsonObject.getString("pgUrl") != null && !jsonObject.getString("pgUrl").isEmpty())
                    payUIntent.putExtra("payuUrl", jsonObject.getString("pgUrl"));
                else
                    payUIntent.putExtra("payuUrl", jsonObject.getString("payuUrl"));

                payUIntent.putExtra("phone", jsonObject.getString("phone"));
                payUIntent.putExtra("productinfo", jsonObject.getString("productinfo"));
                payUIntent.putExtra("service_provider", jsonObject.getString("service_provider"));
                payUIntent.putExtra("studentId", jsonObject.getString("studentId"));
                payUIntent.putExtra("sUrl", jsonObject.getString("sUrl"));
                payUIntent.putExtra("txnid", jsonObject.getString("txnid"));
                payUIntent.putExtra("webOrApp", jsonObject.getString("webOrApp"));
                activity.startActivity(payUIntent);
                } else if (paymentgateway.equals("PAY_TM")) {
                    Intent payTmIntent = new Intent(activity, PaytmActivity.class);
                    payTmIntent.putExtra("amount", jsonObject.getString("amount"));
                    payTmIntent.putExtra("email", jsonObject.getString("email"));
                    payTmIntent.putExtra("firstname", jsonObject.getString("firstname"));
                    // PAY_TM also gets merchantId, taken from the argument and not from the JSON.
                    payTmIntent.putExtra("merchantId", merchantid);
                    payTmIntent.putExtra("hash", jsonObject.getString("hash"));
                    payTmIntent.putExtra("installmentId", jsonObject.getString("installmentId"));
                    payTmIntent.putExtra("key", jsonObject.getString("key"));
                    payTmIntent.putExtra("lastname", jsonObject.getString("lastname"));
                    payTmIntent.putExtra("mode", jsonObject.getString("mode"));

                    if(jsonObject.getString("pgUrl") != null && !jsonObject.getString("pgUrl").isEmpty())
                        payTmIntent.putExtra("payuUrl", jsonObject.getString("pgUrl"));
                    else
                        payTmIntent.putExtra("payuUrl", jsonObject.getString("payuUrl"));

                    payTmIntent.putExtra("phone", jsonObject.getString("phone"));
                    payTmIntent.putExtra("productinfo", jsonObject.getString("productinfo"));
                    payTmIntent.putExtra("service_provider", jsonObject.getString("service_provider"));
                    payTmIntent.putExtra("studentId", jsonObject.getString("studentId"));
                    payTmIntent.putExtra("sUrl", jsonObject.getString("sUrl"));
                    payTmIntent.putExtra("txnid", jsonObject.getString("txnid"));
                    payTmIntent.putExtra("webOrApp", jsonObject.getString("webOrApp"));
                    activity.startActivity(payTmIntent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
