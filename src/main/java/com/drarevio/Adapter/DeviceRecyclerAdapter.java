/*
 * Binds a list of device records to rows that show each device's name and a Wi-Fi on/off label and
 * icon, and reports row taps to a listener. The adapter keeps a reference to the list it is given,
 * so changes to that list appear once the owner notifies the adapter. The listener set through
 * setItemClickListner receives taps on a row's click area, with the row view and its current
 * adapter position.
 */
package com.drarevio.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevio.Model.DeviceModel;
import com.drarevio.R;

import java.util.ArrayList;

public class DeviceRecyclerAdapter  extends RecyclerView.Adapter<DeviceRecyclerAdapter.MyViewHolder>{

    ArrayList<DeviceModel> deviceModelArrayList ;
    Context mContext;

    public OnItemClick onItemClick;

    public DeviceRecyclerAdapter(Context mContext,ArrayList<DeviceModel>deviceModelArrayList) {
        this.deviceModelArrayList=deviceModelArrayList;
        this.mContext=mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View view= LayoutInflater.from(mContext).inflate(R.layout.raw_layout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.device_Name_TV.setText(deviceModelArrayList.get(position).getDevicename());
        // The isWifiStatue flag decides both the label text and the icon; a record parsed without
        // the flag shows as off.
        if (deviceModelArrayList.get(position).isWifiStatue()){
            holder.wifi_Status_TV.setText("Wifi : On");
            holder.wifi_status_imageview.setBackgroundResource(R.drawable.wifi_on);
        }else {
            holder.wifi_Status_TV.setText("Wifi : Off");
            holder.wifi_status_imageview.setBackgroundResource(R.drawable.wifi_off);
        }


    }

    @Override
    public int getItemCount() {
        return deviceModelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout ll_click;
        private final TextView device_Name_TV;
        private final TextView wifi_Status_TV;
        private final ImageView wifi_status_imageview;


        public MyViewHolder(View itemView) {
            super(itemView);
            ll_click = (LinearLayout) itemView.findViewById(R.id.ll_click);
            device_Name_TV=(TextView) itemView.findViewById(R.id.device_Name_TV);
            wifi_Status_TV=(TextView) itemView.findViewById(R.id.wifi_Status_TV);
            wifi_status_imageview=(ImageView) itemView.findViewById(R.id.wifi_status_IV);

            // Only the inner click area gets the listener, so taps elsewhere on the row do
            // nothing.
            ll_click.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == ll_click) {
                // getAdapterPosition gives the position at the time of the tap, which can differ
                // from the bound position if items have moved since.
                onItemClick.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    public void setItemClickListner(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onItemClick(View v, int pos);
    }
}
