/*
 * Supplies navigation drawer rows, pairing each label from the caller's array with the icon at the
 * same index in a fixed drawable table. The row count comes from the label array, and getView
 * reuses rows through a Holder stored as the view's tag.
 */
package in.lanmenia.wgt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.lanmenia.wgt.R;

public class DraweAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private String[] array;
    /**
     * Eleven icons, matched to labels by index. The label array must list its entries in the same
     * order, and a label array longer than eleven makes getView throw
     * ArrayIndexOutOfBoundsException at the twelfth row.
     */
    private int[] drawables = {R.drawable.ic_ic_home_black_18dp, R.drawable.ic_myadmission, R.drawable.ic_mybatches, R.drawable.schedule, R.drawable.ic_mylectures, R.drawable.ic_myexamination, R.drawable.ic_mode_edit_black_18dp,
            R.drawable.ic_notifications, R.drawable.ic_send_black_18dp, R.drawable.ic_info_icon, R.drawable.ic_power_settings_new_black_24dp};

    public DraweAdapter(Context context, String[] array) {
        super();
        this.context = context;
        this.array = array;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_nav_item, null);

            holder = new Holder();

            holder.tvItem = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.ivIcons = (ImageView) convertView.findViewById(R.id.ivDrawerImage);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Icon and label are both indexed by position, so row 3 shows drawables[3] beside
        // array[3].
        holder.ivIcons.setImageResource(drawables[position]);
        holder.tvItem.setText(array[position]);
        return convertView;
    }

    class Holder {
        TextView tvItem;
        ImageView ivIcons;
    }
}
