package com.bravetro.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.List;

/**
 * Android发短信封装的工具类
 * 
 * 
 */
public class SMSUtil
{

    /**
     * 短信发送状态的回调广播action
     */
    public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    /*
     * 短信送达与否的回调广播action
     */
    public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

    /**
     * 短信管理器
     */
    private static SmsManager smsManager = SmsManager.getDefault();

    /**
     * 尚未报告结果的短信分段数
     */
    private int mParts;

    /**
     * @param context
     *            上下文
     * @param phoneNumber
     *            短信接收手机号码
     * @param message
     *            短信信息描述
     */
    public void sendSMS(Context context, String phoneNumber, String message)
    {
        // 变量为空错误
        if (context == null || phoneNumber == null || message == null)
        {
            // Null input returns without sending and without calling onFault.
            return;
        }

        /*
         * 短信发送和送达后，系统会通过PendingIntent发出对应的广播，
         * 由下面注册的广播接收器处理
         */
        // 发送监听器Intent
        Intent sentMessageIntent = new Intent(SENT_SMS_ACTION);
        // 发送短信系统的获取到的PendingIntent
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                sentMessageIntent, 0);
        // 短信送达与否的回调监听Intent
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        // 外部系统的获取到的监听器PendingIntent
        PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                deliverIntent, 0);

        // 意图过滤器，接收发送和送达两种广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SENT_SMS_ACTION);
        intentFilter.addAction(DELIVERED_SMS_ACTION);
        // The receiver is unregistered once every part has failed to send or reported delivery.
        // If a sent part never reports delivery, the receiver stays registered on this context.
        context.registerReceiver(receiver, intentFilter);

        // 按长度拆分短信
        List<String> msgs = smsManager.divideMessage(message);
        // Every part shares the same sentPI and deliverPI. A message split into N parts can fire N
        // sent and N delivery broadcasts, counted down in mParts.
        mParts = msgs.size();
        for (String msg : msgs)
        {
            // 发短信代码
            smsManager.sendTextMessage(phoneNumber, null, msg, sentPI,
                    deliverPI);
        }
    }

    /*
     * 创建信息接收器
     */
    final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        /*
         * 处理短信发送和送达的回调广播
         * @param context短信处理的上下文
         * @param intent回调广播的Intent
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 获取到Intent输入的action属性
            String action = intent.getAction();
            // The intent filter admits only these two actions, so action is one of them.
            if (action.equals(SENT_SMS_ACTION))
            {
                // The result code is the one the system set when firing sentPI.
                switch (getResultCode())
                {
                case Activity.RESULT_OK:
                    /* 发送短信成功 */
                    Log.d("SMS", "短信正在发送...");
                    break;
                // Every code other than RESULT_OK, listed here or not, ends in onFault.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    /* 发送短信失败 */
                    Log.d("SMS", "result_ok");
                    onFault();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:

                    Log.d("SMS", "result_ok");
                    onFault();
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:

                    Log.d("SMS", "result_ok");
                    onFault();
                    break;

                default:
                    Log.d("SMS", "result_ok");
                    onFault();
                    break;

                }
                // A part that failed to send reports no delivery.
                if (getResultCode() != Activity.RESULT_OK && --mParts == 0)
                {
                    context.unregisterReceiver(receiver);
                }
            }
            else if (action.equals(DELIVERED_SMS_ACTION))
            {
                // switch获取结果代码
                switch (getResultCode())
                {
                case Activity.RESULT_OK:
                    /* 对方接收到短信 */
                    Log.d("SMS", "短信发送成功");
                    onSuccess();
                    break;
                // Any delivery result other than RESULT_OK ends in onFault.
                case Activity.RESULT_CANCELED:
                    /* 对方没有收到短信 */
                    Log.d("SMS", "result_ok");
                    onFault();
                    break;
                default:
                    /* 其他错误 */
                    Log.d("SMS", "result_ok");
                    onFault();
                    break;
                }
                // 取消注册监听器
                if (--mParts == 0)
                {
                    context.unregisterReceiver(receiver);
                }
            }
        }
    };

    public void onSuccess()
    {
    };
    
    /**
     * This is an empty hook for subclasses. It can run once for each failed part's sent or
     * delivery report.
     */
    public void onFault()
    {
        
    }
}
