/*
 * Collects a star rating, review text and up to three photos for one order line, then submits
 * them. Picked photos are copied into app storage and their paths kept in imagePaths, which drives
 * both the three thumbnails and the upload chain. Submitting walks imagePaths with sendIndex: each
 * success message on mHand starts the next upload, and after the last one sendReply posts the
 * review with the stored file names. The progress dialog is shown for the uploads and closed
 * either by a failed upload or by sendReply.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.Detail;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.utils.FTPService;
import com.cylenor.utils.GetPathFromUri4kitkat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Reviews one order line (Bundle extra "orderGoods", a Detail): stars, text and up to three
 * photos. The photos go up by FTP one after another (FTPService type 0 reports to getHandler()),
 * then shopping.ashx cmd=AddReply sends the review. Success returns result 11.
 */
public class CommentOrderActivity extends Activity implements View.OnClickListener, TaskProcessor {
    /**
     * Message codes mHand reacts to; any other what value is ignored.
     */
    private static final int FTP_UPLOADFILE_SUCCESS = 3;
    private static final int FTP_UPLOADFILE_FAILT = 4;
    /**
     * Request code for the system picker, checked again in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 20;
    /**
     * Matches the three thumbnail views; imagePaths never grows beyond it because the add button
     * checks it first.
     */
    private static final int MAX_IMAGES = 3;
    /**
     * Used only to show how many characters remain.
     */
    private static final int MAX_LENGTH = 120;

    private BaseApplication application;
    private Detail detail;
    private RatingBar ratingBar;
    private TextView tv_score;
    private EditText et_content;
    private TextView txt_num;
    private ImageView[] iv_pictures;
    private ProgressDialog ConnectProgressDialog;
    private FTPService ftp_image;
    // Local copies of the picked photos; FTP stores each under its local file name.
    private final List<String> imagePaths = new ArrayList<String>();
    /**
     * Never reset, so each copy gets a distinct suffix even when two picks fall in the same
     * second.
     */
    private int pickCount = 0;
    /**
     * Index into imagePaths of the photo being uploaded.
     */
    private int sendIndex = 0;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views and the dialog.
     */
    private Handler mHand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FTP_UPLOADFILE_SUCCESS:
                // Example with two photos: the first success moves sendIndex from 0 to 1 and
                // uploads the second; the next makes it 2, equal to the size, and the review is
                // sent.
                sendIndex++;
                if (sendIndex < imagePaths.size()) {
                    SendToFTP(imagePaths.get(sendIndex));
                } else {
                    sendReply();
                }
                break;
            case FTP_UPLOADFILE_FAILT:
                // A failure stops the chain; sendIndex is left as it is, and the next submit
                // starts again from the first photo.
                if (ConnectProgressDialog.isShowing()) {
                    ConnectProgressDialog.dismiss();
                }
                Toast.makeText(CommentOrderActivity.this, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    public Handler getHandler() {
        return mHand;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentorder);
        application = (BaseApplication) getApplicationContext();
        // The caller must pass the Detail under "orderGoods"; the title, cover and request
        // parameters all read it.
        detail = (Detail) getIntent().getExtras().getSerializable("orderGoods");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_add_picture).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tv_score = (TextView) findViewById(R.id.tv_score);
        et_content = (EditText) findViewById(R.id.et_content);
        txt_num = (TextView) findViewById(R.id.txt_num);
        iv_pictures = new ImageView[]{(ImageView) findViewById(R.id.iv_picture1),
                (ImageView) findViewById(R.id.iv_picture2), (ImageView) findViewById(R.id.iv_picture3)};
        for (int i = 0; i < iv_pictures.length; i++) {
            // Thumbnails beyond imagePaths.size() are GONE and cannot be tapped, so index is
            // always a valid position here.
            final int index = i;
            // Tapping a photo takes it out of the review.
            iv_pictures[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing shifts later photos down one place; showPictures then redraws so
                    // view i again shows photo i.
                    imagePaths.remove(index);
                    showPictures();
                }
            });
        }

        ((TextView) findViewById(R.id.tv_name)).setText("" + detail.getGoodsName()
                + (detail.getSizeName() != null && detail.getSizeName().length() != 0
                ? "(" + detail.getSizeName() + ")" : ""));
        if (detail.getImage() != null && detail.getImage().length() != 0) {
            String image = "";
            try {
                // The image name is encoded as one path segment; UTF-8 is always supported, so the
                // empty fallback does not occur in practice.
                image = URLEncoder.encode(detail.getImage(), "UTF-8");
            } catch (Exception e) {
            }
            ImageLoader.getInstance().displayImage("http://" + HttpGetBack.farmurl + "/upload/goods/" + image,
                    (ImageView) findViewById(R.id.iv_cover));
        } else {
            ((ImageView) findViewById(R.id.iv_cover)).setImageResource(R.drawable.no_photo);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // The cast truncates, so 3.5 stars shows "3分" and is sent as Score=3.
                tv_score.setText((int) rating + "分");
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the remaining count, e.g. 20 typed characters shows 100.
                txt_num.setText("" + (MAX_LENGTH - s.length()));
            }
        });

        ftp_image = new FTPService(this, 0);
        ConnectProgressDialog = new ProgressDialog(this);
        // The back key may cancel the dialog, but a touch outside it may not.
        ConnectProgressDialog.setCanceledOnTouchOutside(false);
        ConnectProgressDialog.setMessage("提交评论  ");
        ConnectProgressDialog.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.btn_add_picture:
            // The limit is checked before opening the picker, since onActivityResult adds without
            // checking.
            if (imagePaths.size() >= MAX_IMAGES) {
                Toast.makeText(this, "亲，最多选择3张图片哦~", Toast.LENGTH_SHORT).show();
                break;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
            break;
        case R.id.btn_submit:
            // Rejects 0 and half a star.
            if (ratingBar.getRating() < 1) {
                Toast.makeText(this, "请为该商品评分~", Toast.LENGTH_SHORT).show();
                break;
            }
            if (et_content.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "请输入您对该商品的评价~", Toast.LENGTH_SHORT).show();
                break;
            }
            if (!HttpGetBack.isNetworkConnected(this)) {
                Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
                break;
            }
            // Restarting at 0 makes a retry after a failed upload send every photo again.
            sendIndex = 0;
            if (imagePaths.size() == 0) {
                // Without photos no dialog is shown and the review goes straight out with empty
                // image names.
                sendReply();
            } else {
                ConnectProgressDialog.show();
                SendToFTP(imagePaths.get(0));
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a result without a URI.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        String path = GetPathFromUri4kitkat.getPath(this, data.getData());
        // A URI that cannot be resolved to a path, or a file that cannot be read, ends in the same
        // toast.
        String copy = path == null ? null : copyToFiles(path);
        if (copy == null) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        imagePaths.add(copy);
        showPictures();
    }

    /**
     * Copies a picked photo into the files directory under a unique name, which is also the name
     * the FTP server stores it under. Returns null if it cannot be read.
     */
    private String copyToFiles(String path) {
        // Example: member 42 on the second pick gives Reply42_, then the 14-digit yyyyMMddHHmmss
        // stamp, then 1, then .jpg.
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File out = new File(getFilesDir(), "Reply" + application.getMemberID() + "_" + stamp
                + (pickCount++) + ".jpg");
        // try-with-resources closes both streams even when the copy fails.
        try (InputStream in = new FileInputStream(path); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return out.getPath();
    }

    /**
     * Shows photo i in view i and hides the unused views, so the visible thumbnails always match
     * imagePaths.
     */
    private void showPictures() {
        for (int i = 0; i < iv_pictures.length; i++) {
            if (i < imagePaths.size()) {
                ImageLoader.getInstance().displayImage("file://" + imagePaths.get(i), iv_pictures[i]);
                iv_pictures[i].setVisibility(View.VISIBLE);
            } else {
                iv_pictures[i].setVisibility(View.GONE);
            }
        }
    }

    private void SendToFTP(String filePath) {
        // Connects only when needed, so the photos of one submit share a connection.
        if (!ftp_image.IsConnect()) {
            ftp_image.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User,
                    DensityUtil.FTP_IMAGE_Pwd);
        }
        ftp_image.UpLoadFile(filePath);
    }

    private String imageName(int index) {
        // Missing slots give an empty value, so with one photo Image2 and Image3 are sent empty.
        return index < imagePaths.size() ? new File(imagePaths.get(index)).getName() : "";
    }

    private void sendReply() {
        // Closes the upload dialog before the request; with no photos it was never shown.
        if (ConnectProgressDialog.isShowing()) {
            ConnectProgressDialog.dismiss();
        }
        String content = "";
        try {
            // The text is URL-encoded so characters such as & and = cannot break the query string.
            content = URLEncoder.encode(et_content.getText().toString(), "UTF-8");
        } catch (Exception e) {
        }
        String params = "cmd=AddReply&memberID=" + application.getMemberID()
                + "&OrderID=" + detail.getOrderID() + "&OrdersProductID=" + detail.getID()
                + "&GoodsID=" + detail.getGoodsID() + "&Score=" + (int) ratingBar.getRating()
                + "&ReplyContent=" + content + "&Image1=" + imageName(0) + "&Image2=" + imageName(1)
                + "&Image3=" + imageName(2) + "&token=" + application.getMytoken();
        new HttpGetBack(this, 1, true).getCataJson("shopping", params);
    }

    @Override
    public void getResult(String result, int flag) {
        Log.v("res", "AddReply result = " + result);
        // An empty result and "-1" are checked before JSON parsing; a body that is not JSON is
        // only logged.
        if (result.length() == 0) {
            Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
        } else if (result.equals("-1")) {
            Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                if (code.equals("0")) {
                    Toast.makeText(this, "评价成功~", Toast.LENGTH_SHORT).show();
                    setResult(11);
                    finish();
                } else if (code.equals("1")) {
                    Toast.makeText(this, "登录超时,请重新登录", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Any other code shows the server's data text as the message.
                    Toast.makeText(this, jsonObject.optString("data"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.v("res", e.toString());
            }
        }
    }
}
