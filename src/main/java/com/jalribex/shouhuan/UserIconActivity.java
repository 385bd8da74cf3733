/*
 * Shows the saved user name, or a fixed default when none is stored, and a round head image drawn
 * by MyCicleView. Tapping the head starts the album pick through ImageUtils, and the picked image
 * goes to a crop step that writes to ImageUtils.tempUri. When the crop returns OK, the head is
 * reloaded through ImageUtils.findHeadBitmap. Results other than RESULT_OK leave the head as it
 * is.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

/**
 * The user's head and name. A tap on the head picks a new one from the album and crops it.
 */
public class UserIconActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_head;
    private String spName = "jstyle_userinfo";
    private String spUserName = "userinfo_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usericon);
        iv_head = (ImageView) findViewById(R.id.imageView_usericon_head);
        iv_head.setOnClickListener(this);
        String name = new SharePrefenceUtils(this, spName).getSpString(spUserName);
        TextView tv_name = (TextView) findViewById(R.id.textView_usericon_name);
        tv_name.setText(TextUtils.isEmpty(name) ? "Smartop" : name);
        setHead();
    }

    /**
     * When ImageUtils has no saved head, the bundled head drawable is used, so the circle shows
     * that image rather than MyCicleView's grey fill.
     */
    private void setHead() {
        Bitmap bm = ImageUtils.findHeadBitmap(this);
        if (bm == null) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.jstyle_head);
        }
        iv_head.setImageDrawable(new MyCicleView(bm));
    }

    @Override
    public void onClick(View v) {
        ImageUtils.openLocalImage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImageUtils.REQUEST_ALBUM:// 本地相册
                    // The crop is asked for twice the head view's current size in pixels; a
                    // 100x100 view asks for 200x200.
                    ImageUtils.cropImage(this, iv_head.getWidth() * 2, iv_head.getHeight() * 2,
                            data.getData(), ImageUtils.tempUri);
                    break;
                case ImageUtils.REQUEST_CROP:// 裁剪
                    setHead();
                    break;
                default:
                    break;
            }
        }
    }
}
