package com.tallemex.blocker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tallemex.blocker.core.a_2;
import com.tallemex.blocker.core.b_2;
import com.tallemex.blocker.core.c_2;
import com.tallemex.blocker.core.d_2;
import com.tallemex.blocker.core.e_2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtectionLib {

    private ProtectionLib() {}

    public static JSONObject getFraudInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();

        try {
            info.put("arch", e_2.a("os.arch"));
            info.put("cpu_abi2", e_2.a("ro.product.cpu.abi2"));
            info.put("dc", Runtime.getRuntime().availableProcessors());
            info.put("aa", e_2.a("ro.arch"));
            info.put("ac", e_2.a("ro.dalvik.vm.native.bridge"));
            info.put("ah", e_2.a("ro.zygote"));
            info.put("ai", e_2.a("ro.allow.mock.location"));
            info.put("ak", e_2.a("dalvik.vm.isa.arm.features"));
            info.put("al", e_2.a("dalvik.vm.isa.arm.variant"));
            info.put("am", e_2.a("dalvik.vm.isa.arm64.features"));
            info.put("an", e_2.a("dalvik.vm.isa.arm64.variant"));
            info.put("ap", e_2.a("ro.build.user"));
            info.put("aq", e_2.a("ro.kernel.qemu"));
            info.put("ar", e_2.a("ro.hardware"));
            info.put("as", e_2.a("ro.product.cpu.abi"));
            info.put("at", e_2.a("ro.product.cpu.abilist"));
            info.put("au", e_2.a("ro.product.cpu.abilist32"));
            info.put("av", e_2.a("ro.product.cpu.abilist64"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        info.toString();

        // 4 = battery capacity in percent
        long batteryLevel;
        try {
            BatteryManager batteryManager = (BatteryManager)context.getSystemService("batterymanager");
            batteryLevel = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Throwable t) {
            batteryLevel = 0L;
        }

        info.put("btl", String.valueOf(batteryLevel));

        c_2 sensorHelper = c_2.a_2.a;
        int sensorCount;
        try {
            if (sensorHelper.a == null) {
                sensorHelper.a = (SensorManager)context.getSystemService("sensor");
            }
            SensorManager sensorManager = sensorHelper.a;
            if (sensorManager != null) {
                // -1 = all sensor types
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
                if (sensors != null) {
                    sensorCount = sensors.size();
                } else {
                    sensorCount = 0;
                }
            } else {
                sensorCount = 0;
            }
        } catch (Throwable t) {
            String message = "SensorHelper getSensorCount error: " + t.getMessage();
            sensorCount = 0;
        }
        info.put("sc", sensorCount);

        sensorHelper = c_2.a_2.a;
        JSONArray sensorValues = new JSONArray();
        try {
            sensorHelper.a(context);
            for (Integer sensorType : sensorHelper.e) {
                d_2 sensor = sensorHelper.c.get(sensorType);
                if (sensor != null) {
                    JSONObject values = sensor.a();
                    String message = "SensorHelper values: " + values;
                    if (values != null) {
                        sensorValues.put(values);
                    }
                }
            }
        } catch (Throwable t) {
        }
        sensorHelper.b(context);
        if (sensorValues.length() > 0) {
            info.put("ssor", sensorValues.toString());
        }

        a_2 batteryState;
        try {
            Intent batteryIntent = context.registerReceiver(null,
                    new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (batteryIntent != null) {
                int temperature = batteryIntent.getIntExtra("temperature", -1);
                int plugged = -1;
                // the plug type is only taken while the battery is charging (status 2)
                if (BatteryManager.BATTERY_STATUS_CHARGING == batteryIntent.getIntExtra("status", -1)) {
                    plugged = batteryIntent.getIntExtra("plugged", -1);
                }
                batteryState = new a_2();
                batteryState.a = temperature;
                String chargeType;
                if (plugged <= 0) {
                    chargeType = "no";
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                    chargeType = "ac";
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    chargeType = "usb";
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    chargeType = "wireless";
                } else {
                    chargeType = "other";
                }
                batteryState.b = chargeType;
            } else {
                batteryState = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            batteryState = null;
        }
        if (batteryState != null) {
            info.put("btch", batteryState.b);
            info.put("bttp", batteryState.a);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        info.put("xdp", String.valueOf(metrics.xdpi));
        metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        info.put("ydp", String.valueOf(metrics.ydpi));
        info.put("x_px", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
        info.put("y_px", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
        info.put("d_dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        info.put("size", String.valueOf(Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));

        // free/total space of the data partition in MiB
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBytes = statFs.getAvailableBlocksLong() * blockSize;
        long totalBytes = statFs.getBlockCountLong() * blockSize;
        double mebibyte = Math.pow(2.0, 20.0);
        info.put("disk", (long)(availableBytes / mebibyte) + "/" + (long)(totalBytes / mebibyte));

        String totalMemory = "";
        Field field = null;
        boolean restoreAccess = false;
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            field = memoryInfo.getClass().getDeclaredField("totalMem");
            restoreAccess = !field.isAccessible();
            if (restoreAccess) {
                field.setAccessible(true);
            }

            totalMemory = String.valueOf(field.get(memoryInfo));
        } catch (Exception e) {
        } finally {
            if (field != null && restoreAccess) {
                field.setAccessible(false);
            }
        }

        info.put("tm", totalMemory);
        // approximate boot time
        info.put("lbt", System.currentTimeMillis() - SystemClock.elapsedRealtime());
        return info;
    }

    public static String getIdentity(Context context, boolean flag) {
        String identity = "";
        try {
            int firstCheck = b_2.b(context) ? 1 : 0;

            int hasSu = 0;
            if (new File("/system/bin/su").exists()) {
                boolean canExecute;
                try {
                    canExecute = new File("/system/bin/su").canExecute();
                } catch (Throwable t) {
                    canExecute = false;
                }
                if (canExecute) {
                    hasSu = 1;
                }
            }
            if (hasSu == 0 && new File("/system/xbin/su").exists()) {
                boolean canExecute;
                try {
                    canExecute = new File("/system/xbin/su").canExecute();
                } catch (Throwable t) {
                    canExecute = false;
                }
                if (canExecute) {
                    hasSu = 1;
                }
            }

            int hasProxy;
            try {
                String proxyHost = System.getProperty("http.proxyHost");
                String proxyPort = System.getProperty("http.proxyPort");
                int port = Integer.parseInt(proxyPort == null ? "-1" : proxyPort);
                if (!TextUtils.isEmpty(proxyHost) && port != -1) {
                    hasProxy = 1;
                } else {
                    hasProxy = 0;
                }
            } catch (Exception e) {
                hasProxy = 0;
            }

            int secondCheck = b_2.a(context) ? 1 : 0;
            int developerSettings = Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0) != 0 ? 1 : 0;
            int airplaneMode = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0 ? 1 : 0;
            int thirdCheck = b_2.a() ? 1 : 0;

            // 4 = battery capacity in percent
            long batteryLevel;
            try {
                BatteryManager batteryManager = (BatteryManager)context.getSystemService("batterymanager");
                batteryLevel = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Throwable t) {
                batteryLevel = 0L;
            }
            int lowBattery = batteryLevel <= 20L ? 1 : 0;

            // 6 = battery status; 2 = charging, 5 = full
            int charging;
            try {
                BatteryManager batteryManager = (BatteryManager)context.getSystemService("batterymanager");
                int status = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                }
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                    charging = 1;
                } else {
                    charging = 0;
                }
            } catch (Throwable t) {
                charging = 0;
            }

            int[] flags = new int[]{firstCheck, hasSu, hasProxy, secondCheck, developerSettings, flag ? 1 : 0, airplaneMode, thirdCheck, lowBattery, charging};
            int bits = 0;

            for (int index = 0; index < 10; ++index) {
                bits |= flags[index] << index;
            }

            identity = TextUtils.join("\u0001", new Object[]{Integer.toString(bits, 36), "", ""});
        } catch (Throwable t) {
            String message = "ProtectionUtils buildFraudRequestBody error: " + t.getMessage();
        }

        return identity;
    }
}
