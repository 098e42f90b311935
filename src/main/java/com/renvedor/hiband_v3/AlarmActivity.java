/*
 * Manages the band's reminder settings for the device id saved under connectDeviceId: a list of
 * alarms, phone and message notification switches, a sit-reminder switch and a sleep-area switch.
 * A switch change updates the in-memory model, writes to the database through SqlHelper or
 * DBSmartbandData where the case needs it, and sends a packet built by a ProSet class through
 * BLEService.writeRXCharacteristic on a new thread. Detail screens are opened from here, and
 * onActivityResult reloads alarms or the sit clock from result codes 11 and 22. Worker threads
 * that change alarms post to mHandler so the list is redrawn on the main thread.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.renvedor.hiband_v3.adapter.MyAdapter;
import com.renvedor.hiband_v3.adapter.OnSelectListioner;
import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.ProSetANCS;
import com.renvedor.hiband_v3.ble.youhong.ProSetAlarmClock;
import com.renvedor.hiband_v3.ble.youhong.ProSetSleepArea;
import com.renvedor.hiband_v3.ble.youhong.ProSetSportTime;
import com.renvedor.hiband_v3.model.Ancs;
import com.renvedor.hiband_v3.model.ClockM;
import com.renvedor.hiband_v3.model.SitClock;
import com.renvedor.hiband_v3.model.SleepArea;
import com.renvedor.hiband_v3.myview.MyListView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.SysUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmActivity extends BaseActivity implements View.OnClickListener, OnSelectListioner {
    /**
     * Taken from BLEService.getInstance() in onCreate; each write to the band is skipped while it
     * is null.
     */
    private BLEService mService = null;
    private MySharedPf sharepf;
    private MyListView mDelSlideListView;
    private MyAdapter mMyAdapter;
    /**
     * Alarms for the current device, shown by mMyAdapter; onCheck and onActivityResult replace it
     * with a fresh database read and pass the new list to the adapter's update.
     */
    List<ClockM> clockMList = new ArrayList<ClockM>();
    private DBSmartbandData db;
    private SqlHelper sqlHelper;
    private ToggleButton message_tog, phone_tog, sit_tog, sleep_tog;
    private ViewGroup other_reminds_lin, sit_lin;
    private SleepArea sleepArea;
    /**
     * Holds the same object as App.getInstance().ancs, not a copy, so the phone and message flags
     * set here change wherever that App field is read.
     */
    private Ancs ancs;
    /**
     * Read once in onCreate; the sit clock is loaded and saved under this id, while
     * onActivityResult and onCheck read the preference again directly.
     */
    int deviceId;
    /**
     * When null, the sit toggle shows off and taps on both the sit row and the sit toggle do
     * nothing.
     */
    private SitClock sitClock;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        titlebar_title.setText(R.string.func_remind);
        titlebar_btnleft.setOnClickListener(this);
        sqlHelper = new SqlHelper(this);
        db = new DBSmartbandData(this);
        sharepf = MySharedPf.getInstance(this);
        deviceId = sharepf.getInt("connectDeviceId");
        clockMList = db.getAlarmList(deviceId);
        mDelSlideListView = (MyListView) findViewById(R.id.lv_alarm);
        mMyAdapter = new MyAdapter(this, clockMList);
        mDelSlideListView.setAdapter(mMyAdapter);
        mMyAdapter.setmOnSelectListioner(this);
        mService = BLEService.getInstance();

        ancs = App.getInstance().ancs;
        sitClock = sqlHelper.getSitClock(deviceId);
        // initView reads sitClock to set sit_tog, so the sit clock has to be loaded first.
        initView();
        sleepArea = sqlHelper.getSleepArea();
        // The toggles exist only after initView, so the sleep and ANCS states are applied here;
        // isOpen 0 means off and any other value means on.
        int isOpen = sleepArea.getIsOpen();
        if (isOpen == 0) {
            sleep_tog.setChecked(false);
        } else {
            sleep_tog.setChecked(true);
        }
        phone_tog.setChecked(ancs.getPhoneEnable() == 1 ? true : false);
        message_tog.setChecked(ancs.getMesEnable() == 1 ? true : false);
    }

    /**
     * Public View handler that opens SleepSetActivity only while a BLE service instance exists.
     */
    public void sleep_click(View view) {
        if (mService != null) {
            startActivity(new Intent(AlarmActivity.this, SleepSetActivity.class));
        }
    }

    /**
     * Finds the switches and rows and routes all their clicks to onClick. sit_tog is checked only
     * when sitClock exists and its isOpen is not 0.
     */
    private void initView() {
        sit_lin = (LinearLayout) findViewById(R.id.sit_lin);
        other_reminds_lin = (LinearLayout) findViewById(R.id.other_reminds);
        message_tog = (ToggleButton) findViewById(R.id.mess_tog);
        phone_tog = (ToggleButton) findViewById(R.id.phone_tog);
        sit_tog = (ToggleButton) findViewById(R.id.sit_tog);
        sit_tog.setChecked(sitClock == null ? false : sitClock.getIsOpen() == 0 ? false : true);
        sleep_tog = (ToggleButton) findViewById(R.id.sleep_tog);
        sleep_tog.setOnClickListener(this);
        sit_lin.setOnClickListener(this);
        other_reminds_lin.setOnClickListener(this);
        message_tog.setOnClickListener(this);
        phone_tog.setOnClickListener(this);
        sit_tog.setOnClickListener(this);
    }

    /**
     * Created during construction on the main thread, so messages are handled there. Both codes
     * redraw the list from clockMList: 0 after a refused enable, where the list is unchanged and
     * the switch goes back to its stored state, and 1 after a database reload.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mMyAdapter.update(clockMList);
                mMyAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                mMyAdapter.update(clockMList);
                mMyAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Sends the whole ancs state off the main thread, so the phone and message toggles both call
     * it after changing their own flag.
     */
    private void setRing() {
        new Thread() {
            public void run() {
                super.run();
                if (mService != null)
                    mService.writeRXCharacteristic(new ProSetANCS(ancs, 0).create());
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                this.finish();
                break;
            case R.id.phone_tog:
                // The toggle has already flipped when onClick runs, so isChecked is the new state;
                // it is stored in ancs as 1 or 0 before the send.
                if (phone_tog.isChecked())
                    ancs.setPhoneEnable(1);
                else
                    ancs.setPhoneEnable(0);
                setRing();
                break;
            case R.id.mess_tog:
                if (message_tog.isChecked())
                    ancs.setMesEnable(1);
                else
                    ancs.setMesEnable(0);
                setRing();
                break;
            case R.id.other_reminds:
                // If SysUtil.isEnabled returns true, goes to OtherActivity; otherwise opens the
                // system notification listener settings with request code 3. onActivityResult
                // looks only at result codes, not at this request code.
                if (SysUtil.isEnabled(this))
                    startActivity(new Intent(AlarmActivity.this, OtherActivity.class));
                else
                    startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
                            3);
                break;
            case R.id.sleep_tog:
                if (mService != null)
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The sleep area is read from the database again on the worker.
                            // Turning on stores isOpen 1 and sends the stored in and out quarters;
                            // turning off stores 0 and sends (0, 0) but leaves the stored quarters
                            // for the next enable.
                            sleepArea = sqlHelper.getSleepArea();
                            if (sleep_tog.isChecked()) {
                                sqlHelper.updateSleepIsOpen(1);
                                mService.writeRXCharacteristic(
                                        new ProSetSleepArea(sleepArea.getInQuarter(), sleepArea.getOutQuarter())
                                                .create());
                            } else {
                                sqlHelper.updateSleepIsOpen(0);
                                mService.writeRXCharacteristic(new ProSetSleepArea(0, 0).create());
                            }
                        }
                    }.start();
                break;
            case R.id.sit_lin:
                // The current clock goes to SitActivity as a Serializable extra; a result code 22
                // with an sc extra is handled in onActivityResult.
                if (sitClock != null && mService != null) {
                    Intent intent = new Intent(this, SitActivity.class);
                    intent.putExtra("sitClock", sitClock);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.sit_tog:
                if (sitClock != null && mService != null) {
                    int startHour = sitClock.getStartHour();
                    int endHour = sitClock.getEndHour();
                    if (sit_tog.isChecked()) {
                        // Sums the seven day flags. For example, Monday and Friday at 1 and the
                        // rest at 0 give 2, and the reminder is sent; a sum of 0 shows a prompt
                        // and unchecks the switch without touching the database or the band.
                        int sum = sitClock.getSunday() + sitClock.getMonday() + sitClock.getTuesday()
                                + sitClock.getWednesday() + sitClock.getThursday() + sitClock.getFriday()
                                + sitClock.getSaturday();
                        if (sum == 0) {
                            ToastUtils.showMessage(R.string.select);
                            sit_tog.setChecked(false);
                            return;
                        }
                        // Twelve values in this order: start hour, 0, end hour, 0, the day flags
                        // from Sunday to Saturday, then the circle value.
                        final int[] data = new int[]{startHour, 0, endHour, 0, sitClock.getSunday(),
                                sitClock.getMonday(), sitClock.getTuesday(), sitClock.getWednesday(),
                                sitClock.getThursday(), sitClock.getFriday(), sitClock.getSaturday(),
                                sitClock.getCircle()};
                        new Thread() {
                            public void run() {
                                // Only the open flag is passed here, so the stored day flags stay
                                // as they were.
                                sqlHelper.updateSitClock(sit_tog.isChecked() ? 1 : 0, deviceId);
                                mService.writeRXCharacteristic(new ProSetSportTime(data).create());
                            }
                        }.start();
                    } else {
                        // Switching off clears all seven day flags and isOpen on the in-memory
                        // clock, then saves the whole object. Turning the switch back on then hits
                        // the empty-days prompt until onActivityResult brings a clock with days
                        // set.
                        sitClock.setSunday(0);
                        sitClock.setMonday(0);
                        sitClock.setTuesday(0);
                        sitClock.setWednesday(0);
                        sitClock.setThursday(0);
                        sitClock.setFriday(0);
                        sitClock.setSaturday(0);
                        sitClock.setIsOpen(0);
                        final int[] data = new int[]{startHour, 0, endHour, 0, 0, 0, 0, 0, 0, 0, 0,
                                sitClock.getCircle()};
                        new Thread() {
                            public void run() {
                                sqlHelper.updateSitClock(sitClock, deviceId);
                                mService.writeRXCharacteristic(new ProSetSportTime(data).create());
                            }
                        }.start();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result codes are checked. 11 reloads the alarm list for the saved device, 22 takes
        // the SitClock from the sc extra and shows its isOpen on the switch, and any other code is
        // ignored.
        if (resultCode == 11) {
            clockMList = db.getAlarmList(sharepf.getInt("connectDeviceId"));
            mMyAdapter.update(clockMList);
            mMyAdapter.notifyDataSetChanged();
        } else if (resultCode == 22) {
            sitClock = (SitClock) data.getSerializableExtra("sc");
            sit_tog.setChecked(sitClock.getIsOpen() == 0 ? false : true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSelect(int ID, int alarmflag) {
        // Opens AlarmSetActivity with the tapped alarm's flag as clockId; result code 11 from
        // there reloads the list.
        Intent i = new Intent(AlarmActivity.this, AlarmSetActivity.class);
        i.putExtra("clockId", alarmflag);
        startActivityForResult(i, 1);
    }

    /**
     * flag is the requested state, where 1 enables, and ID is the position in clockMList. Enabling
     * an alarm with no weekdays is refused, and the list is redrawn so the switch shows the stored
     * state again.
     */
    public void onCheck(final int flag, int ID, final int alarmflag) {
        if (mService != null) {
            final ClockM c = clockMList.get(ID);
            int sum = c.getSunday() + c.getMonday() + c.getTuesday() + c.getWednesday() + c.getThursday()
                    + c.getFriday() + c.getSaturday();
            if (flag == 1 && sum == 0) {
                ToastUtils.showMessage(R.string.select);
                mHandler.sendEmptyMessage(0);
            } else {
                new Thread() {
                    public void run() {
                        // Twelve strings in this order: alarm flag, the new state, hour, minute,
                        // Sunday to Saturday, then "0".
                        mService.writeRXCharacteristic(new ProSetAlarmClock(new String[]{c.getAlarmflag() + "",
                                flag + "", c.getHour(), c.getMinute(), c.getSunday() + "", c.getMonday() + "",
                                c.getTuesday() + "", c.getWednesday() + "", c.getThursday() + "", c.getFriday() + "",
                                c.getSaturday() + "", "0"}).create());
                        // The database is updated after the packet is sent, then the list is read
                        // again, so the redraw posted as what 1 shows the stored state.
                        db.updateAlarm(c.getAlarmflag(), flag);
                        clockMList = db.getAlarmList(sharepf.getInt("connectDeviceId"));
                        mHandler.sendEmptyMessage(1);
                    }
                }.start();
            }
        }
    }
}
