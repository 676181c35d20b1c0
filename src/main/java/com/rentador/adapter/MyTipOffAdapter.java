/*
 * Adapts a list of maps into report rows. Each map's "scanContent" is parsed as JSON for the maker
 * name, price and origin, the first entry of "photoUrl" becomes the thumbnail, and "reportTime"
 * fills the date field. A ViewHolder saved in the row tag lets recycled rows skip the findViewById
 * lookups. When parsing throws JSONException, the exception is printed and the row is returned
 * with its layout or previously bound text.
 */
package com.rentador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentador.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTipOffAdapter extends BaseAdapter {
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	Context context;
	
	public MyTipOffAdapter(Context context,ArrayList<HashMap<String, Object>> items){
		// The list is held by reference, so edits by the caller are visible to the next getCount
		// or getView call.
		this.items = items;
		this.context = context;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the list order rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 HashMap<String , Object> item = items.get(position);
		 ViewHolder holder;
	        // Inflation and view lookup happen only for a new row; reused rows get their holder
	        // from the tag.
	        if(convertView == null){
	            holder = new ViewHolder();
	            convertView = LayoutInflater.from(context).inflate(R.layout.my_tipoff_item,null);
	            holder.dimension = (RelativeLayout) convertView.findViewById(R.id.dimension);
	            holder.cop_name = (TextView) convertView.findViewById(R.id.cop_name);
	            holder.price = (TextView) convertView.findViewById(R.id.price);
	            holder.area_name = (TextView) convertView.findViewById(R.id.area_name);
	            holder.scanf_date = (TextView) convertView.findViewById(R.id.scanf_date);
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder) convertView.getTag();
	        }
	        try{
	        	String dimensionImage = (String) item.get("dimensionImage");
	        	// If "scanContent" is not a JSON object, this throws and none of the fields below
	        	// are set.
	        	JSONObject json = new JSONObject((String) item.get("scanContent"));
	        	String titleImage = json.optString("titleImage");
	        	String state = json.optString("state");
	        	String copName = json.optString("copName");
	        	String copCode = json.optString("copCode");
	        	String eCode = json.optString("eCode");
	        	Double price = json.optDouble("price");
	        	String area = json.optString("area");
	        	String country = json.optString("country");
            	String photoUrl = (String) item.get("photoUrl");


            	// Removing old children keeps a reused row from showing the previous item's
            	// thumbnail next to the new one.
            	holder.dimension.removeAllViews();
		        View commAttachView = LayoutInflater.from(context).inflate(R.layout.qrcode_image_thumbnail, null);
		        ImageView thumbnail = (ImageView) commAttachView.findViewById(R.id.thumbnail);

		        thumbnail.setImageResource(R.drawable.default_dimension); 
		        ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);    
		        // Splitting on commas keeps just the first address: "x.png,y.png" loads "x.png",
		        // while an empty first part leaves the default drawable.
		        if(photoUrl.split(",")[0].length() > 0)
		        ImageLoader.getInstance().displayImage(photoUrl.split(",")[0], thumbnail);   
		        holder.dimension.addView(commAttachView,vglp);
	        	
	        	holder.cop_name.setText("厂商名称:" + copName);
	        	holder.price.setText("参考价格:" + price + "元");
	        	// A missing or non-numeric price becomes NaN via optDouble, so the text
	        	// "参考价格:NaN元" is replaced by "参考价格:未知"; a price of 8.0 shows as "参考价格:8.0元".
	        	holder.price.setText(holder.price.getText().toString().replace("NaN元", "未知"));
	        	holder.area_name.setText("商品产地:" + area);	
	        	holder.scanf_date.setText((String) item.get("reportTime"));
	        }catch(JSONException e){
	        	e.printStackTrace();
	        }
		return convertView;
	}
    class ViewHolder{
        RelativeLayout dimension;
        TextView cop_name ;
        TextView price;
        TextView area_name;
        TextView scanf_date;
    }
}
