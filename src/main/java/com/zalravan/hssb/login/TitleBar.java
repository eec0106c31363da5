/*
 * A custom LinearLayout title bar that inflates a layout holding a clock, a wifi icon, a bluetooth
 * icon, a charging icon and a battery bar, then sets their state from live network status, saved
 * preferences and Util. Each constructor runs the same sequence: create Util, inflate and bind the
 * views, then call updateTitlebar. The order matters because updateTitlebar uses both util and the
 * bound views. updateTitlebar can be called again later to refresh the icons.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextClock;

public class TitleBar extends LinearLayout{
    private String TAG = getClass().getSimpleName();

    /** display the current time */
    private TextClock textclock;
    /** display a wifi state image */
    private ImageView wifi;
    /** display a bluetooth state image */
    private ImageView bluetooth;
    /** display a battery charging image */
    private ImageView battery_charge;
    /** display a battery levels */
    private ProgressBar battery;
    
    public Util util;

    
    public TitleBar(Context context) {
        super(context);
        // util must exist before updateTitlebar, which calls it for the battery default and the
        // charging state.
        util = new Util(context);
        init();
        updateTitlebar(context);
    }
    
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        util = new Util(context);
        init();
        updateTitlebar(context);
    }
    
    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        util = new Util(context);
        init();
        updateTitlebar(context);
    }
    
    private void init() {
        // Inflating with this as the root attaches the layout's views as children, which is why
        // the findViewById calls below on this view find them.
        inflate(getContext(), R.layout.layout_titlebar, this);
        
        //Setup the basic views that all titlebars have
        textclock = (TextClock) findViewById(R.id.textclock);
        wifi = (ImageView) findViewById(R.id.wifi);
        bluetooth = (ImageView) findViewById(R.id.bluetooth);
        battery_charge = (ImageView) findViewById(R.id.battery_charge);
        battery = (ProgressBar) findViewById(R.id.battery);
    }
    
    public void setTitle(String title) {
        
    }
    
    public void setTitle(int titleId) {
        
    }
    
    public void showCategory(boolean show, String name) {
        
    }
    
    public void showHomeButton(boolean show, View.OnClickListener action) {
        
    }
    
    public void showSettingButton(boolean show, View.OnClickListener action) {
        
    }
    
    public void showCloseButton(boolean show, View.OnClickListener action) {
        
    }
    
    public void setUserName(boolean show) {
        
    }
    
    public void setSensitiveIcon(boolean show, int signalLevel) {
        
    }
    
    public void setBluetoothIcon(boolean show) {
        
    }
    
    /**
     * Reads values saved in the private "titleSetting" preferences. The battery level is stored
     * under the ACTION_BATTERY_CHANGED key, with Util's value used when the key is absent.
     * Bluetooth state is stored as a string and defaults to "false".
     */
    public void updateTitlebar(Context context) {
        // Get Battery, WIFI, Bluetooth info
        SharedPreferences prfs = context.getSharedPreferences("titleSetting", Context.MODE_PRIVATE);
        String batteryLevel = prfs.getString(
                Intent.ACTION_BATTERY_CHANGED, util.returnBatteryLevel());
        prfs.getString(
                WifiManager.WIFI_STATE_CHANGED_ACTION, util.isWifiEnabled());
        String isBluetoothConnected = prfs.getString(
                "isBluetoothConnected",  "false");

        // check WIFI state
        if (CommonUtil.isAvailableNetwork(context)) {
            wifi.setImageResource(R.drawable.icon_wifi_on);
        } else {
            wifi.setImageResource(R.drawable.icon_wifi_off);
        }
        
        // check bluetooth state
        if (isBluetoothConnected.equals("true")) {
            bluetooth.setImageResource(R.drawable.icon_bluetooth_on);
        } else {
            bluetooth.setImageResource(R.drawable.icon_bluetooth_off);
        }
        
        // check Battery charging
        if (util.returnChargingState().equals("true")) {
            battery_charge.setVisibility(View.VISIBLE);
            battery.setVisibility(View.GONE);
        } else {
            // check Battery level
            if ((int)Double.parseDouble(batteryLevel) < 20) {
                battery_charge.setVisibility(View.GONE);
                battery.setVisibility(View.VISIBLE);
                battery.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_low));
                battery.setProgress((int)Double.parseDouble(batteryLevel));
            } else {
                battery_charge.setVisibility(View.GONE);
                battery.setVisibility(View.VISIBLE);
                // Both branches set visibility and the drawable each time, so a refresh that moves
                // across the 20 threshold switches the look correctly.
                battery.setProgressDrawable(getResources().getDrawable(R.drawable.title_battery_progressbar));
                battery.setProgress((int)Double.parseDouble(batteryLevel));
            }
        }
    }
}
