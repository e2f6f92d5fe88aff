/*
 * Shows the signed-in user's devices in a list that stays in step with the database, and sends a
 * notification to a device when its row is tapped. onCreate builds the RecyclerView over
 * deviceList, which the adapter holds by reference, then adds a value listener on Users/<saved
 * uid>. Each change refills that same list and tells the adapter to redraw. A tap comes back
 * through OnItemClick with a position, and the device at that position is handed to
 * sendNotification together with its token and this app instance's own token.
 */
package com.drarevio.Activitys;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.drarevio.Adapter.DeviceRecyclerAdapter;
import com.drarevio.Model.DeviceModel;
import com.drarevio.Pref.SaveData;
import com.drarevio.R;
import com.drarevio.Utility.Constance;

import java.util.ArrayList;

/**
 * The user's devices with their Wi-Fi state. A tap on one sends it the Wi-Fi-off push.
 */
public class DeviceListActivity extends BaseActivity implements DeviceRecyclerAdapter.OnItemClick {

    private Context mContext;
    /**
     * Final and shared with the adapter: it is cleared and refilled in place, never replaced, so
     * the adapter always reads the current contents.
     */
    private final ArrayList<DeviceModel> deviceList = new ArrayList<>();
    private DeviceRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = DeviceListActivity.this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Constance.setStatusBarColor(this);
        }
        setContentView(R.layout.activity_device_list);
        ImageView backArrowIV = (ImageView) findViewById(R.id.backArrowIV);
        // Hides the feedback and logout controls and shows a back arrow; pressing the arrow only
        // finishes this screen.
        findViewById(R.id.feedbackTV).setVisibility(View.GONE);
        findViewById(R.id.logout_IV).setVisibility(View.GONE);
        backArrowIV.setVisibility(View.VISIBLE);
        backArrowIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.device_list_RV);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new DeviceRecyclerAdapter(mContext, deviceList);
        adapter.setItemClickListner(this);
        recyclerView.setAdapter(adapter);

        // Uses the uid saved at sign-in. The listener fires once with the current data and again
        // after every later change under this user's node.
        FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clearing before the exists check means a removed node leaves an empty
                        // list instead of stale rows.
                        deviceList.clear();
                        if (dataSnapshot.exists()) {
                            for (DeviceModel device : new DeviceModel(dataSnapshot).getDeviceModelList()) {
                                // Entries without a unique ID are skipped, so deviceList positions
                                // match the rows the adapter draws.
                                if (device.getDeviceUniqID() != null) {
                                    deviceList.add(device);
                                }
                            }
                        }
                        // Runs even when the node is missing, so the list is redrawn empty.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    @Override
    public void onItemClick(View v, int pos) {
        // NO_POSITION (-1) arrives for a row that is being removed or is not laid out yet;
        // indexing with it would throw.
        if (pos != RecyclerView.NO_POSITION) {
            DeviceModel device = deviceList.get(pos);
            // The last argument is this app instance's own registration token, sent alongside the
            // target device's token.
            sendNotification(mContext, device, device.getFirebaseToken(), FirebaseInstanceId.getInstance().getToken());
        }
    }
}
