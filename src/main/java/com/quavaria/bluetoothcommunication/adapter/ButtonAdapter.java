/*
 * Feeds a grid of buttons, one per ButtonInfo entry, and turns touches on them into messages.
 * getView binds each recycled button to its entry, picks its background from the entry's set and
 * rocker flags, and attaches touch and long-click listeners. Both listeners go through
 * onBtnClickListener, which either sends the message over GATT or handles it locally by showing a
 * dialog or opening the key setup screen. A long press on a non-rocker button can start one
 * repeating Timer kept in mSendMessageTimer, which ACTION_UP or ACTION_CANCEL stops; rocker
 * buttons instead flip their down flag on each press.
 */
package com.quavaria.bluetoothcommunication.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.ui.DeviceKeySetActivity;
import com.quavaria.bluetoothcommunication.util.GattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ButtonAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<ButtonInfo> mButtonInfoList = new ArrayList<ButtonInfo>();
    private Context mContext;

    private String mDeviceAddress;

    /**
     * The one repeat timer for all buttons of this adapter, or null when nothing is repeating. Its
     * task runs on the Timer's own thread, not the main thread.
     */
    private Timer mSendMessageTimer = null;

    public Timer getmSendMessageTimer() {
        return mSendMessageTimer;
    }

    /**
     * Replaces the timer reference; whatever is stored here is what stopSendMessageTimer cancels
     * next.
     */
    public void setmSendMessageTimer(Timer mSendMessageTimer) {
        this.mSendMessageTimer = mSendMessageTimer;
    }

    /**
     * The list is kept by reference, so later changes to it, including those made by
     * updateDataSet, show up here after notifyDataSetChanged.
     */
    public ButtonAdapter(Context context, List<ButtonInfo> mButtonInfoList, String deviceAddress) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mButtonInfoList = mButtonInfoList;
        this.mContext = context;
        mDeviceAddress = deviceAddress;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no positions.
        return mButtonInfoList == null ? 0 : mButtonInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mButtonInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so items are told apart only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        Holder holder = null;
        // A null view or one without a Holder tag is inflated fresh. Otherwise the tagged button
        // is reused, so the background, text and every listener below are set again on each bind,
        // or another position's state would carry over.
        if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.grid_item_text, null);
            holder = new Holder(view);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }

        final ButtonInfo buttonInfo = mButtonInfoList.get(position);

        final boolean isSet = buttonInfo.ismIsSet();
        final boolean isRocker = buttonInfo.isRocker();
        

        final Button button = holder.mButton;

        // Unset buttons are grey. Set non-rockers use the selector drawable. Set rockers show the
        // pressed colour while down and the released colour while up, the same colours the touch
        // handler applies.
        if (isSet) {
            boolean isDown = buttonInfo.isDown();
            if (!isRocker) {
                holder.mButton.setBackgroundResource(R.drawable.selector_button);
            } else {
                if (isDown) {
                    button.setBackgroundColor(Color.parseColor("#e60a0a"));
                } else {
                    button.setBackgroundColor(Color.parseColor("#2f8a47"));
                }
            }
        } else {
            holder.mButton.setBackgroundColor(Color.GRAY);
        }
        holder.mButton.setText(mButtonInfoList.get(position).getTextContent());
        // getmColor is used as a colour resource id and resolved here, not as a colour value.
        holder.mButton.setTextColor(mContext.getResources().getColor(mButtonInfoList.get(position).getmColor()));

        holder.mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               
            }
        });

        holder.mButton.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // The down flag is read at touch time, not bind time, so a rocker flipped by an
                // earlier touch flips back correctly without a rebind.
                boolean isDown = buttonInfo.isDown();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {

                        Log.e("qh", "isRocker:" + isRocker);
                        Log.e("qh", "isDown:" + isDown);
                        
                        // A non-rocker sends its press message with isDown true on ACTION_DOWN. A
                        // rocker sends its up message if it was down, or its press message if it
                        // was up, so two taps give press then up. An unset rocker always sends its
                        // press message.
                        if (!isRocker) {
                            if (isSet) {
                                button.setBackgroundColor(Color.parseColor("#e60a0a"));
                            }
                            onBtnClickListener(position, buttonInfo.getmPressMessage(), true);
                        } else {
                           if(isSet){
                               if (isDown) {
                                    button.setBackgroundColor(Color.parseColor("#2f8a47"));
                                    buttonInfo.setDown(false);
                                    onBtnClickListener(position, buttonInfo.getmUpMessage(), true);
                                } else {
                                    button.setBackgroundColor(Color.parseColor("#e60a0a"));
                                    buttonInfo.setDown(true);
                                    onBtnClickListener(position, buttonInfo.getmPressMessage(), true);
                                } 
                           }else{
                               onBtnClickListener(position, buttonInfo.getmPressMessage(), true);
                           }
                           
                        }
                        break;
                    }
                    // Rockers ignore ACTION_UP; their state changes only on ACTION_DOWN. A
                    // non-rocker sends its up message with isDown false and ends any repeat.
                    case MotionEvent.ACTION_UP: {
                        Log.e("qh", "buttonInfo.getmUp():" + buttonInfo.getmUpMessage());
                        if (!isRocker) {
                            if (isSet) {
                                button.setBackgroundColor(Color.parseColor("#2f8a47"));
                            }
                            onBtnClickListener(position, buttonInfo.getmUpMessage(), false);
                            stopSendMessageTimer();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // A cancelled touch (a scroll, or the screen going away) also stops the
                        // repeat.
                        stopSendMessageTimer();
                        break;
                    }
                    default:
                        break;
                }
                
                // The event is left unconsumed, so the view's own handling still runs and can
                // still fire the long-click listener below.
                return false;
            }
        });

        holder.mButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.v("qh", "qq");

                // Rockers do nothing on a long click. A non-rocker sends its press message again,
                // but with isDown false, so an "OFF" button does not open its dialog a second
                // time.
                if (!isRocker) {
                    if (isSet) {
                        button.setBackgroundColor(Color.parseColor("#1310ad"));
                    }
                    onBtnClickListener(position, buttonInfo.getmPressMessage(), false);
                    // The null check keeps at most one repeating timer per adapter. Only a button
                    // that sends repeats; one in key setting mode opens its setup just once.
                    if (mSendMessageTimer == null && isSet && !buttonInfo.ismIsKeySetting()) {
                        // repeat the press message every 200 ms until the button is released
                        mSendMessageTimer = new Timer();
                        // With a delay of 0 the first repeat runs at once. A hold lasting one more
                        // second sends the direct message plus runs at 0, 200, 400, 600, 800 and
                        // 1000 ms.
                        mSendMessageTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                onBtnClickListener(position, buttonInfo.getmPressMessage(), false);
                            }
                        }, 0, 200);
                    }

                }

                return false;
            }
        });

        return view;
    }

    /**
     * Stops the repeat that a long press started. Clearing the field lets the next long press
     * create a new Timer, because a cancelled Timer cannot be scheduled again.
     */
    private void stopSendMessageTimer() {
        if (mSendMessageTimer != null) {
            mSendMessageTimer.cancel();
            mSendMessageTimer = null;
        }
    }

    /**
     * Caches the row's button so a rebind does not have to look it up again.
     */
    class Holder {
        public Holder(View convertView) {
            mButton = convertView.findViewById(R.id.button);
        }

        Button mButton;
    }

    /**
     * Flags are read again from the list entry at position. isDown tells whether this call comes
     * from the start of a touch; it is not the rocker state. On the local path, a label starting
     * with "OFF" shows a dialog, and only when isDown is true. Both of its buttons only dismiss
     * it.
     */
    private void onBtnClickListener(int position, String message, boolean isDown) {
        ButtonInfo info = mButtonInfoList.get(position);
        boolean isSet = info.ismIsSet();
        boolean isKeySetting = info.ismIsKeySetting();
        Log.e("liujw", "################isSet: " + isSet);
        Log.v("liujw", "################isKeySetting: " + isKeySetting);

        // Only a set button without the isKeySetting flag writes over GATT. Every other case is
        // handled locally and sends nothing.
        if (isSet && !isKeySetting) {
            GattAttributes.sendMessage(message);
        } else {
            if (info.getTextContent().startsWith("OFF")) {
                if (isDown) {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);

                    mBuilder.setMessage(mContext.getString(R.string.dialog_message));
                    mBuilder.setTitle("提示");

                    mBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = mBuilder.create();
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    mBuilder.show();
                }
            } else {
                // With isKeySetting set, the button opens the key setup screen for this grid position
                // and device address.
                if (isKeySetting) {
                    Intent mIntent = new Intent(mContext, DeviceKeySetActivity.class);
                    mIntent.putExtra("position", position);
                    mIntent.putExtra("address", mDeviceAddress);
                    mContext.startActivity(mIntent);
                }
            }
        }
    }

    /**
     * Relabels every button as the prefix plus its 1-based position and gives them all one colour
     * resource id, then redraws. For example, the prefix "OFF" gives "OFF1", "OFF2" and so on, and
     * labels like these take the dialog path when not sending.
     */
    public void updateDataSet(String changeContext, int colorId) {
        for (int i = 0; i < mButtonInfoList.size(); i++) {
            int index = i + 1;
            ButtonInfo buttonInfo = mButtonInfoList.get(i);
            buttonInfo.setTextContent(changeContext + String.valueOf(index));
            buttonInfo.setmColor(colorId);
        }
        notifyDataSetChanged();
    }
}
