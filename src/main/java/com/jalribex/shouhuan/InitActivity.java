/*
 * Splash screen that waits 1.5 seconds and then routes the user on. When the launching intent
 * carries both an accesstoken and an openid extra, they are saved to the jstyle_userinfo
 * preferences along with the QQ flag, and the user goes to profile setup or the main screen.
 * Otherwise the user goes to device selection or the main screen, depending on whether isFirstNew
 * is true. The pending route is cancelled in onDestroy.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import cn.jpush.android.api.JPushInterface;

import com.jstyle.nologin.smarttop.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class InitActivity extends BaseActivity {

	private int type;
	private Handler handler = new Handler();
	private SharePrefenceUtils spUtils;
	private String spName="jstyle_userinfo";
	private String isFirst ="isFirstNew";
	private String loginType ="login_type";
	String token,openID;
	private String TOKEN = "token";
	private String OPENID = "openid";
	private String qq = "QQ";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Bundle extras=this.getIntent().getExtras();
        spUtils = new SharePrefenceUtils(this, spName);
        // Read now but used only by the delayed runnable; LoginActivity writes 1 or 2 under this
        // key and LoadingActivity writes 3.
        type = spUtils.getSpInteger(loginType);
        if(extras!=null){
        	token=extras.getString("accesstoken");
        	openID=extras.getString("openid");
        }
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Both extras must be present; with only one of them set, the runnable takes the
				// second branch and nothing is saved.
				if(token!=null&&openID!=null){
					spUtils.setSpString(TOKEN, token);
					spUtils.setSpString(OPENID, openID);
					spUtils.setSpBoolean(qq, true);
					// isFirstNew becomes true only when LoadingActivity's start button is pressed,
					// so until then a QQ login is sent to SetUserInfoActivity.
					if(!spUtils.getSpBoolean(isFirst)){
			  			  Intent intent=new Intent(InitActivity.this, SetUserInfoActivity.class);
			  			  startActivity(intent);
					  }else{
					  		Intent intent =new Intent(InitActivity.this, MainFragmentActivity.class);
					  		// The static flag is set before startActivity, so it is already in
					  		// place when the main screen starts.
					  		HomeActivity.isQQ=true;
					  		startActivity(intent);
					  }
					finish();
				}else{
					if(!spUtils.getSpBoolean(isFirst)){
			    			 Intent intent=new Intent(InitActivity.this, ChoseDeviceActivity.class);
			    			 startActivity(intent);
			    			 finish();
			    	}else{
			    		if(type==1||type==2||type==3){
			    			Intent intent=new Intent(InitActivity.this, MainFragmentActivity.class);
				    		startActivity(intent);
			    		}else{
				    		Intent intent =new Intent(InitActivity.this, MainFragmentActivity.class);
				    		startActivity(intent);
			    		}
			    		finish();
			    	}
				}
			}
		}, 1500);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 1.5 s runnable, so leaving the splash early doesn't start another
		// screen from a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
    

		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.init, menu);
	        return true;
	    }
	/**
	 * Masks each byte with 0xFF to get 0-255 and pads single hex digits with a leading zero. The
	 * separator is appended after every byte, the last one included: for {0x0A, 0xFF} and ":" the
	 * result is "0a:ff:". An empty array yields "".
	 */
	public String bytesToHexString(byte[] src, String separator) {   
        StringBuilder stringBuilder = new StringBuilder("");   
        for (int i = 0; i < src.length; i++) {
        	int v = src[i] & 0xFF;
        	String hv = Integer.toHexString(v);
        	if(hv.length()==1){
        		stringBuilder.append('0');
        	}
        	stringBuilder.append(hv).append(separator);
        }
        return stringBuilder.toString();   
    } 
	
	
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle action bar item clicks here.
	        int id = item.getItemId();

	        //noinspection SimplifiableIfStatement
	        if (id == R.id.action_settings) {
	            return true;
	        }

	        return super.onOptionsItemSelected(item);
	    }

	
 


}
