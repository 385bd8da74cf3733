/*
 * A share sheet: the constructor builds a ShareTools, registers this dialog as its result listener
 * and wires seven buttons, and the caller's shareFinishListener receives the outcome. A share
 * button hands the work to ShareTools and dismisses at once; ShareTools later calls ShareSuccess
 * or ShareFailed, and both post their report through runOnUiThread, so the context must be an
 * Activity. setShotPath must be called before the QQ button is pressed for that share to get an
 * image path.
 */
package com.jalribex.shouhuan.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.ShareTools;

public class ShareDialog extends Dialog implements View.OnClickListener, ShareTools.ShareListener {

	private Context context;
	private ShareTools shareTools;
	private String shotPath;
	private shareFinishListener shFinishListener;
	
	public ShareDialog(Context context,int theme,shareFinishListener  shareFinishListener){
		super(context, theme);
		this.context = context;
		// initView runs before the listener is assigned; that order works because nothing in
		// initView calls the listener, which is used only from clicks and share callbacks.
		initView(context);
		shFinishListener = shareFinishListener;
	}
	
	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		shareTools = new ShareTools(context);
		shareTools.setShareListener(this);
		View dView = LayoutInflater.from(context).inflate(R.layout.activity_share, null);
		dView.findViewById(R.id.button_share_cancel).setOnClickListener(this);
		dView.findViewById(R.id.button_share_qq).setOnClickListener(this);
		dView.findViewById(R.id.button_share_weibo).setOnClickListener(this);
		dView.findViewById(R.id.button_share_wechat).setOnClickListener(this);
		dView.findViewById(R.id.button_share_wechatcicle).setOnClickListener(this);
		dView.findViewById(R.id.button_share_facebook).setOnClickListener(this);
		dView.findViewById(R.id.button_share_twitter).setOnClickListener(this);
		// Only the cancel button or a share closes the dialog, not a tap outside it.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(dView);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(context);
		lp.height = ScreenUtils.getScreenHeight(context);
	}
	
	/**
	 * Only the QQ/Qzone share reads this path; it stays null until set.
	 */
	public void setShotPath(String shotPath){
		this.shotPath = shotPath;
	}

	@Override
	public void onClick(View v) {
		// Each share button starts its share and then closes the dialog; the listener hears how
		// the share ends (a failed one as a cancel). The listener must not be null.
		switch (v.getId()) {
		case R.id.button_share_qq:
			shareTools.QzoneShare("J-STYLE HEART RATE", shotPath, 0);
			dismiss();
			break;
		case R.id.button_share_wechat:
			shareTools.WechartShare("J-STYLE HEART RATE");
			dismiss();
			break;
		case R.id.button_share_wechatcicle:
			shareTools.WechartCicleShare("J-STYLE HEART RATE");
			dismiss();
			break;
		case R.id.button_share_weibo:
			shareTools.SinaWeiboShare("J-STYLE HEART RATE");
			dismiss();
			break;
		case R.id.button_share_facebook:
			shareTools.FacebookShare();
			dismiss();
			break;
		case R.id.button_share_twitter:
			shareTools.TwitterShare();
			dismiss();
			break;
		case R.id.button_share_cancel:
			dismiss();
			shFinishListener.shareCancel();
			break;
		default:
			break;
		}
	}

	@Override
	public void ShareSuccess(String userName, String headUrl) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "share successful", Toast.LENGTH_SHORT).show();
				shFinishListener.shareSuccess();
			}
		});
	}

	@Override
	public void ShareFailed() {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shFinishListener.shareCancel();
			}
		});
	}
	
	
	public interface shareFinishListener{
		void shareSuccess();
		void shareCancel();
	}

}
