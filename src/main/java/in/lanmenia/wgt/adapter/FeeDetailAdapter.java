/*
 * Binds FeeDetailModel entries to fee_detail_item rows, reusing each row's cached views through a
 * Holder tag. Every row shows the fee name, the formatted amount and the discount text; the title
 * strip appears only above position 0, and the fees block gets the border_top background on each
 * bind.
 */
package in.lanmenia.wgt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.FeeDetailModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class FeeDetailAdapter extends BaseAdapter{

	private LayoutInflater inflater=null;
	private ArrayList<FeeDetailModel> list=null;
	private Context context;
	public FeeDetailAdapter(Context context,ArrayList<FeeDetailModel> list){
		this.context=context;
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
	public int getCount() {
		
		return list.size();
		
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.fee_detail_item, null);
			
			holder=new Holder();
			
			holder.tvName=(TextView) convertView.findViewById(R.id.tvFeeDetailItemName);
			holder.tvRs=(TextView) convertView.findViewById(R.id.tvFeeDetailItemRs);
			holder.tvContent=(TextView)convertView.findViewById(R.id.tvFeeDetailItemDiscount);
			holder.llTitle=(LinearLayout)convertView.findViewById(R.id.llTitle);
			holder.llFees=(LinearLayout)convertView.findViewById(R.id.llFees);
			
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		 
		// The amount string is parsed to a double and printed without decimals by Utils, with
		// Utils.getSplitedString of the same raw string appended; an amount that isn't a number
		// throws NumberFormatException here.
		holder.tvRs.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(list.get(position).getFeeAmount()))+Utils.getSplitedString(list.get(position).getFeeAmount()));
		holder.tvName.setText(list.get(position).getFeeName().trim());
		holder.tvContent.setText(list.get(position).getDiscount());
		// Title row is shown above the first item only
		if(position==0)
		{
			holder.llTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hidden explicitly because a recycled row may come from position 0 with the title
			// still visible.
			holder.llTitle.setVisibility(View.GONE);
		}
		// Set on every bind rather than once at inflation, looking the drawable up from the
		// context's resources each time.
		holder.llFees.setBackground(context.getResources().getDrawable(R.drawable.border_top));
		return convertView;
	}
	class Holder{
		TextView tvName;
		TextView tvRs;
		TextView tvContent;
		LinearLayout llTitle;
		LinearLayout llFees;
	}

}
