/*
 * Shows one product's detail page. It requests the product record and its size list from the goods
 * API, then fills in the price, titles, bottom bar and a looping image carousel from the replies.
 * Those two replies, and the add-to-cart and collect replies, all arrive in getResult, which picks
 * its branch by a numeric flag: 95 for detail, 23 for sizes, 200 for add to cart and 0 for
 * collect. The goodsdetail, standardID and isCake values stored there are later read by SureOrder
 * and AddShoppingCart, so buying only works after the detail reply has been handled. A main-looper
 * Handler advances the carousel every five seconds, and the open flag with the view_back overlay
 * keeps the share and size dialogs from stacking.
 */
package com.cylenor.suystore;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.share.ChoseSizeDialog;
import com.velvolix.share.MyAlertDialog;
import com.velvolix.share.ShareDialogInterface;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.GetShoppingCartListData;
import com.cylenor.data.GoodsCarData;
import com.cylenor.data.GoodsDetailData;
import com.cylenor.data.GoodsNewData;
import com.cylenor.data.ImageData;
import com.cylenor.data.SizeDialogData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.HttpUtil;
import com.cylenor.http.TaskProcessor;
import com.cylenor.pay.MyList;
import com.cylenor.ui.viewpaper.JazzyViewPager;
import com.cylenor.ui.viewpaper.JazzyViewPager.TransitionEffect;
import com.cylenor.ui.viewpaper.OutlineContainer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThingActivity extends CommonActivity implements android.view.View.OnClickListener, TaskProcessor,
        ShareDialogInterface {
	/**
	 * Message code the carousel Handler both posts to itself and handles; onDestroy removes
	 * pending messages by this code.
	 */
	private static final int MSG_CHANGE_PHOTO = 1; // handler定时消息
    /**
     * Delay in milliseconds between automatic carousel steps, so each picture stays for 5 seconds.
     */
    private static final int PHOTO_CHANGE_TIME = 5000; // 发送定时消息的间隔

    /**
     * Constant true, so the order branch in SureOrder runs whenever a member is logged in.
     */
    private final Boolean FUNFLAG = true;
    private static Gson gson = new Gson();
    @ViewInject(R.id.no_sell)
    private TextView no_sell;

    @ViewInject(R.id.edit_ThingNum)
    private EditText eThingNum;

    @ViewInject(R.id.carnum)
    private RelativeLayout carnum;

    @ViewInject(R.id.txt_carnum)
    private TextView txt_carnum;

    @ViewInject(R.id.goodsName)
    private TextView goodsName;

    @ViewInject(R.id.txt_money)
    private TextView txt_money;

    @ViewInject(R.id.add_car1)
    private TextView add_car;

    @ViewInject(R.id.standard)
    private TextView standard;

    /**
     * Quantity to buy or add to cart. The plus and minus handlers keep it at 1 or above, and
     * SureOrder multiplies it by the price.
     */
    private int buyNum = 1;
    private ArrayList<GoodsCarData> listCar;
    /**
     * Goods handed to the order screen. SureOrder appends one entry per tap and onRestart empties
     * the list, so returning to this page starts from an empty list.
     */
    private ArrayList<GetShoppingCartListData> mlistCar;
    private GoodsNewData good;

    private JazzyViewPager mViewPager = null;// 广告
    private TextView tv_vip_nums;

    /**
     * Carousel pages in this order: the last picture, every picture in order, then the first
     * picture again. For N pictures that is N + 2 views, and pages 1..N are the real ones.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private ArrayList<ImageData> mImagedata = new ArrayList<ImageData>();
    /**
     * Full, URL-encoded image addresses built from the detail reply. Its size N sets the number of
     * indicator dots and the wrap-around bounds.
     */
    private List<String> mImageUrls = new ArrayList<String>();
    private LinearLayout mIndicator = null;
    /**
     * Raw first file name from the image list, neither encoded nor prefixed with the host. It is
     * used as the share image and as Image1 on order entries.
     */
    private String mImageUrl = null;
    private String GoodsID = "";
    /**
     * Becomes true once the size reply has a named first size. From then on, buying or adding to
     * cart needs a chosen standardID.
     */
    private Boolean isCake = false;
    private String nowSizeName = "";

    private IWXAPI wxApi;
    private MyAlertDialog shareDialog;

    /**
     * Collects every parsed record from the detail reply; only its first element becomes
     * goodsdetail.
     */
    private List<GoodsDetailData> list = new ArrayList<GoodsDetailData>();
    private RelativeLayout relayout_Size;
    private String memberID = "";
    private String token = "";

    private Handler mHandler;
    private List<String> mImagePlays = new ArrayList<String>();

    private List<SizeDialogData> listsize = new ArrayList<SizeDialogData>();
    private ImageView iv_back, iv_collection;

    private String[] szPhoto;
    private GoodsDetailData goodsdetail;
    /**
     * 1 when the member has collected this product, 0 otherwise. The collect click sends the
     * opposite value as Flag, and the flag-0 reply flips this field.
     */
    private int collectState = 0;
    /**
     * Id of the size picked in the size dialog, kept as a string. Empty means no size is chosen,
     * which is what the isCake checks test.
     */
    private String standardID = "";

    private ImageView[] mIndicators;
    /**
     * True while the share or size dialog is showing, so a second tap does not open another dialog
     * on top. dialogdo and setOpen reset it.
     */
    private Boolean open = false;

    private ImageView share_default;
    TextView txt_buy;

    private LinearLayout bom;
    private RelativeLayout bom3, bom2;

    private TextView txt_showcity, tv_size, tv_gogo, tv_change;
    /**
     * Guards the carousel timer so init posts the first tick only once; after that the Handler
     * reposts itself.
     */
    private boolean startphoto = true;

    BaseApplication application;

    View view_back;

    // 规格选取结果
    ChoseSizeDialog.Dialogcallback dialogcallback = new ChoseSizeDialog.Dialogcallback() {
        // Called with the chosen size. It always hides the overlay and clears open, but only a
        // non-empty price and name update the label, standardID and goodsdetail's price, so
        // SureOrder then bills the size price. For example, price "88.5" with id 7 gives
        // standardID "7" and a price of 88.5f. The price string must parse as a float, because
        // parseFloat throws otherwise.
        @Override
        public void dialogdo(String price, int id, String sizeName) {
            view_back.setVisibility(View.GONE);
            open = false;
            if (!price.equals("") && !sizeName.equals("")) {
                txt_money.setText("￥ " + price);
                tv_size.setText(sizeName);
                tv_size.setVisibility(View.VISIBLE);
                nowSizeName = sizeName;
                standardID = id + "";
                goodsdetail.setPrice(Float.parseFloat(price));
            }
        }
    };

    /**
     * Public setter for the dialog guard that the share and size click handlers read.
     */
    public void setOpen(Boolean open) {
        this.open = open;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thing);

        // Fills the @ViewInject fields and binds the @OnClick methods, so it must run after
        // setContentView and before any of those fields are used.
        ViewUtils.inject(this);

        initView();

        // The quantity box is read-only; buyNum changes only through the plus and minus handlers.
        eThingNum.setEnabled(false);
        eThingNum.setFocusable(false);

        wxApi = WXAPIFactory.createWXAPI(ThingActivity.this, BaseApplication.WX_APP_ID);

        listCar = new MyList<GoodsCarData>();
        
        mlistCar = new ArrayList<GetShoppingCartListData>();


        txt_buy = (TextView) findViewById(R.id.txt_buy);

        tv_change = (TextView) findViewById(R.id.tv_change);
        tv_gogo = (TextView) findViewById(R.id.tv_groupby);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Intent intent = this.getIntent();
        // Product id from the launching intent. It goes unchanged into the detail, size, cart,
        // collect and comment requests.
        GoodsID = intent.getStringExtra("GoodsID");

        application = (BaseApplication) getApplicationContext();

        memberID = application.getMemberID();
        token = application.getMytoken();

        // The cart badge is hidden when the stored count is 0 and shows the count otherwise.
        if (application.getiShopCarNum() == 0) {
            carnum.setVisibility(View.GONE);
        } else {
            txt_carnum.setText("" + application.getiShopCarNum());
        }

        mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images);// 炫酷广告

        share_default = (ImageView) findViewById(R.id.share_default);

        view_back = findViewById(R.id.view_back);

        share_default.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String title = "";// 标题
                String content = ""; // 内容
                // The title falls back to an empty string when the name is null or empty.
                // goodsdetail is read here, and the detail branch of getResult is where
                // share_default is made visible.
                if (goodsdetail.getGoodsName() != null && goodsdetail.getGoodsName().length() != 0) {
                    title = goodsdetail.getGoodsName();
                }

                // The shared link is goodsshare.html on the HttpGetBack.farmurl host with this
                // product's id. The image argument is the raw first file name in mImageUrl.
                final MyAlertDialog dialog =
                        new MyAlertDialog(ThingActivity.this, R.style.MyDialog3, "1", wxApi, title, content, mImageUrl
                                + "", "http://" + HttpGetBack.farmurl + "/goodsshare.html?id="
                                + goodsdetail.getID());

                // Allows only one dialog at a time: shows the overlay and the dialog, keeps the
                // dialog in shareDialog for onNewIntent, and marks open.
                if (!open) {
                    view_back.setVisibility(View.VISIBLE);
                    dialog.show();
                    shareDialog = dialog;
                    open = true;
                }

            }
        });

        mIndicator = (LinearLayout) findViewById(R.id.product_images_indicator);

        // Bound to the main looper so handleMessage can move the pager directly.
        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CHANGE_PHOTO:
                        // Steps one page forward and wraps from the last page, size - 1, to page
                        // 0. With three pictures the pages are 0..4, so from page 3 it moves to
                        // page 4, where onPageSelected jumps back to 1.
                        int index = mViewPager.getCurrentItem();
                        if (index == mImageViews.size() - 1) {
                            index = -1;
                        }

                        mViewPager.setCurrentItem(index + 1);

                        // Reposts itself, so the carousel keeps turning until onDestroy removes
                        // the pending message.
                        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                        break;
                    default:
                        break;
                }
            }
        };

        txt_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.v("res", "txt_buy is press");
                SureOrder();
            }
        });

        // 规格选取
        relayout_Size.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new dialog is built on every tap and given the size list loaded by
                // getGoodsSize. If that reply has not arrived yet, the list is still empty.
                final ChoseSizeDialog mDialog = new ChoseSizeDialog(ThingActivity.this, R.style.MyDialog3);
                mDialog.setList(listsize);

                mDialog.setDialogCallback(dialogcallback);
                if (!open) {
                    open = true;
                    view_back.setVisibility(View.VISIBLE);
                    mDialog.show();
                }
            }
        });

        tv_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SureOrder();
            }
        });

        // Detail request. The sign is the MD5 of exactly this parameter string plus a fixed
        // suffix, so any new parameter must be added to sendParams before it is hashed.
        String sendParams = "cmd=GetGoodsDetail&GoodsID=" + GoodsID + "&memberID=" + memberID + "&token=" + token;
        String url = "http://" + HttpGetBack.farmurl + "/Handle/API/goods.ashx?";
        url = url + sendParams + "&sign=" + HttpGetBack.MD5Util.MD5(sendParams + "SIGN_KEY_PLACEHOLDER");

        HttpUtil.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    // The detail reply goes to getResult with flag 95. Failures are ignored, which
                    // leaves goodsdetail null and the page unfilled.
                    getResult(new String(responseBody), 95);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

        // The size request is sent right away. The two replies can arrive in either order, since
        // each one fills its own fields.
        getGoodsSize();
    }

    /**
     * Builds one order entry from goodsdetail, buyNum, the chosen size and mImageUrl, then opens
     * the order screen with isBuyNow set to true. Nothing happens until the detail reply is
     * parsed, and a product with sizes stops with a toast until one is chosen. For example, price
     * 12.5 and buyNum 3 store 37.5 as the application's total. A guest, meaning an empty member
     * id, is sent to the login screen instead.
     */
    public void SureOrder() {
        if (goodsdetail != null) {
            GetShoppingCartListData mCartListData = new GetShoppingCartListData();
            if (isCake) {
                if (standardID.equals("")) {
                    Toast.makeText(this,getString(R.string.change_type),Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    mCartListData.setStandardID(standardID);
                }
            }
            
            mCartListData.setGoodsSaleTypeID(goodsdetail.getGoodsTypeID()+"");
            mCartListData.setGoodsID(goodsdetail.getID());
            mCartListData.setGoodsName(goodsdetail.getGoodsName());
            mCartListData.setGoodsNum(buyNum);
            mCartListData.setPrice(goodsdetail.getPrice());
            mCartListData.setStandard(goodsdetail.getStandard());
            mCartListData.setFreight(goodsdetail.getFreight());
            mCartListData.setGoodsSaleNum(goodsdetail.getGoodsSaleNum());
            mCartListData.setImage1(mImageUrl);
            mCartListData.setGoodsSaleType(goodsdetail.getGoodsSaleType()+"");
            mCartListData.setMarketPrice(goodsdetail.getMarketPrice());
            mCartListData.setSizeName(nowSizeName);

            // The list is reused across taps and is cleared only in onRestart.
            mlistCar.add(mCartListData);

            if (application.getMemberID().length() != 0) {
                if (FUNFLAG) {
                    application.setAllmoney(goodsdetail.getPrice() * buyNum);

                    // Reuses this activity's own intent, so the launch extras such as GoodsID
                    // travel along with isBuyNow and orderGoods.
                    Intent intent = this.getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBuyNow", true);
                    bundle.putSerializable("orderGoods", mlistCar);
                    intent.putExtras(bundle);

                    intent.setClass(this, SureOrderActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, getString(R.string.nologin), Toast.LENGTH_SHORT).show();
                Intent intent = this.getIntent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Looks up the views that are not injected and wires the back and collect icons to onClick.
     * onCreate calls it before setting the size row's listener, which needs relayout_Size.
     */
    private void initView() {
        relayout_Size = (RelativeLayout) findViewById(R.id.relayout_Size);
        bom = (LinearLayout) findViewById(R.id.mybom);
        bom2 = (RelativeLayout) findViewById(R.id.mybom2);// 蛋糕底部
        bom3 = (RelativeLayout) findViewById(R.id.mybom3);// 积分底部
        tv_size = (TextView) findViewById(R.id.tv_size);// 蛋糕类型

        tv_vip_nums = (TextView) findViewById(R.id.tv_vip_nums);// vip积分

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);

        iv_back.setOnClickListener(this);
        iv_collection.setOnClickListener(this);

        txt_showcity = (TextView) findViewById(R.id.txt_showcity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("res", "onRestart");
        // Empties the pending order so a later purchase sends only the new entry.
        mlistCar.clear();
    }

    @Override
    protected void onDestroy() {
        Log.v("res Thing", "Destroy");
        // Stops the carousel chain; otherwise the Handler would keep reposting after the activity
        // is destroyed.
        mHandler.removeMessages(MSG_CHANGE_PHOTO);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.v("resss", "destroy222");
        super.onStop();
    }

    /**
     * Plus button; no upper bound is applied here.
     */
    @OnClick(R.id.add_thing)
    private void OnClickAddThing(View v) { // 加一
        buyNum++;
        eThingNum.setText(buyNum + "");
    }

    /**
     * Minus button, bound to the standard view. It stops at 1, so the quantity never reaches 0.
     */
    @OnClick(R.id.standard)
    private void OnClickAddSub(View v) { // 减一
        if (buyNum != 1) {
            buyNum--;
            eThingNum.setText(buyNum + "");
        }
    }

    @OnClick(R.id.thing_back)
    private void OnClickback(View v) { // 返回键
        finish();
    }

    @OnClick(R.id.txt_groupby)
    private void OnClickGroupBy(View v) { // 立即购买
        SureOrder();
    }

    /**
     * Adding to the cart needs a logged-in member. Guests get a toast and the login screen, which
     * reuses this activity's intent.
     */
    @OnClick(R.id.thing_gouwuche1)
    private void OnClickAdd(View v) { // 加入购物车
        if (application.getMemberID().length() != 0) {
            AddShoppingCart(GoodsID, buyNum+"", standardID);
        } else {
            Toast.makeText(this, getString(R.string.nologin), Toast.LENGTH_SHORT).show();
            Intent intent = this.getIntent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.thing_story_go)
    private void OnClickStory(View v) { // 图文详情
        // The detail web page needs the product id, so nothing opens before the detail reply.
        if (goodsdetail != null) {
            Intent intent = new Intent();
            intent.putExtra("Title", getString(R.string.tuwenxiangqing));
            intent.putExtra("WebUrl", "http://" + HttpGetBack.farmurl + "/goods.html?id=" + goodsdetail.getID());
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.thing_speak_today)
    private void OnClickSpeak(View v) { // 所有评论
        Intent intent = new Intent();
        intent.putExtra("goodsid", GoodsID);
        intent.setClass(this, SpeakActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the indicator dots and carousel pages from mImageUrls, which must hold at least one
     * address, and then starts the timer. With N pictures it adds N dots and N + 2 pages, selects
     * page 1 without animation, and blocks touches when N is 0 or 1.
     */
    private void init() { // 初始化广告
        // 小图标
        mIndicators = new ImageView[mImageUrls.size()];
        if (mImageUrls.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        }
        for (int i = 0; i < mIndicators.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each dot is 13 by 13 pixels with a 5 pixel gap; the first dot starts as selected.
            LinearLayout.LayoutParams params = new LayoutParams(13, 13);
            params.rightMargin = 5;
            imageView.setLayoutParams(params);
            mIndicators[i] = imageView;
            if (i == 0) {
                mIndicators[i].setImageResource(R.drawable.umeng_socialize_follow_on);
            } else {
                mIndicators[i].setImageResource(R.drawable.umeng_socialize_follow_off);
            }

            mIndicator.addView(mIndicators[i]);
        }

        /**
         * 首位放最后一张图，末位放第一张图，用于循环切换。
         */
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        // Clears ImageLoader's disk cache before loading, so every picture is fetched again.
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().displayImage(mImageUrls.get(mImageUrls.size() - 1), iv);
        mImageViews.add(iv);

        for (int i = 0; i < mImageUrls.size(); i++) {
            iv = new ImageView(this);
            iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(mImageUrls.get(i), iv);
            mImageViews.add(iv);
        }

        iv = new ImageView(this);
        iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(mImageUrls.get(0), iv);
        mImageViews.add(iv);

        mViewPager.setTransitionEffect(TransitionEffect.Standard);
        mViewPager.setCurrentItem(0);
        mViewPager.setPageMargin(0);

        // The timer needs at least two pictures, and startphoto ensures only one chain of messages
        // is started.
        if (mImageUrls != null) {
            if (mImageUrls.size() > 0 && mImageUrls.size() > 1) {
                if (startphoto) {
                    startphoto = false;
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                }
            }
        }

        mViewPager.setAdapter(new MyAdapter());// 炫酷广告
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        // Starts on the first real picture, page 1, because page 0 holds the copy of the last
        // picture.
        mViewPager.setCurrentItem(1, false);
        mViewPager.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 只有一张或没有图片时不允许滑动
                if ((mImageUrls.size() == 0) || (mImageUrls.size() == 1)) {
                    // Returning true consumes the touch, so the pager cannot be swiped.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Copies product fields into a cart item. num becomes the quantity, the product's stock
     * becomes the total, and mImageUrl becomes the picture.
     */
    private void GoodsToCarts(GoodsDetailData goods, GoodsCarData cart, int num) { // 商品数据转为购物车数据
        cart.setGoodsID(goods.getID());
        cart.setFreight(goods.getFreight());
        cart.setGoodsName(goods.getGoodsName());
        cart.setGoodsNum(num);
        cart.setGoodsSaleNum(goods.getGoodsSaleNum());
        cart.setGoodsTotalNum(goods.getGoodsNum());
        cart.setImage1(mImageUrl);
        cart.setMarketPrice(goods.getMarketPrice());
        cart.setPrice(goods.getPrice());
        cart.setStandard(goods.getStandard());
        cart.setShortDescribe(goods.getShortDescribe());
    }

    // 设置广告的图标
    private void setImageBackground(int selectItemsIndex) {
        // Lights the dot at selectItemsIndex and dims the rest; the index is the page number minus
        // 1. Page N + 1, the copy of the first picture, gives index N and lights dot 0. Page 0
        // gives -1 and lights no dot until the jump back.
        for (int i = 0; i < mIndicators.length; i++) {
            if (i == selectItemsIndex) {
                mIndicators[i].setImageResource(R.drawable.umeng_socialize_follow_on);
            } else {
                mIndicators[i].setImageResource(R.drawable.umeng_socialize_follow_off);
            }
        }
        if (selectItemsIndex == mImageUrls.size()) {
            mIndicators[0].setImageResource(R.drawable.umeng_socialize_follow_on);
        }
    }

    /**
     * Opens the cart screen and closes this page.
     */
    @OnClick(R.id.thing_car_go)
    private void OnClickCar(View v) { // 去到购物车
        Intent intent = new Intent();
        intent.setClass(this, ShopCarActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Handles every reply in this class; flag tells which request it answers. Empty text means no
     * connection, "-1" means a server error, and a code other than "0" shows the reply's data as a
     * message. Any exception, including a malformed JSON body, greys the add-car button and clears
     * goodsdetail, which stops SureOrder and the details link.
     */
    @Override
    public void getResult(String result, int flag) { // 返回结果
        Log.v("back res2", "flag=" + flag + result);
        if (result.length() == 0) {
        	Toast.makeText(ThingActivity.this, getString(R.string.nolianjie), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.equals("-1")) {
            Toast.makeText(this, getString(R.string.resulterr), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optString("code").equals("0")) {
                // Flag 55 shows the stored cart count without changing it.
                if (flag == 55) {
                    BaseApplication application = (BaseApplication) getApplicationContext();
                    Log.v("res", "add to shop car ok");
                    carnum.setVisibility(View.VISIBLE);
                    txt_carnum.setText(application.getiShopCarNum() + "");
                } else if (flag == 200) {
                    Toast.makeText(this, getString(R.string.addshopcar), Toast.LENGTH_SHORT).show();
                    application.addShopCarNum(buyNum);
                    if (txt_carnum.getVisibility() == View.GONE) {
                        txt_carnum.setVisibility(View.VISIBLE);
                    }
                    if (carnum.getVisibility() == View.GONE) {
                        carnum.setVisibility(View.VISIBLE);
                    }

                    txt_carnum.setText(application.getiShopCarNum()+"");
                } else if (flag == 0) {
                    if (collectState == 1) { // 已收藏状态，点击后变为未收藏
                        collectState = 0;
                        iv_collection.setImageResource(R.drawable.detail_icon_like);
                    } else { // 未收藏状态，点击后变为收藏
                        collectState = 1;
                        iv_collection.setImageResource(R.drawable.detail_icon_like_selected);
                    }
                    Toast.makeText(this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                } else if (flag == 95) {
                    Log.v("res", "result=" + result);
                    JSONObject job = new JSONObject(result);
                    JSONArray jsonObjs = job.getJSONArray("data");
                    for (int i = 0; i < jsonObjs.length(); i++) {
                        String jsondata = jsonObjs.getString(i);
                        Gson gson = new Gson();
                        GoodsDetailData goodsdetail = gson.fromJson(jsondata, GoodsDetailData.class);
                        list.add(goodsdetail);
                    }
                    // If the array is empty, goodsdetail keeps its previous value.
                    if (list != null && list.size() != 0) {
                        goodsdetail = list.get(0);
                    }
                    if (goodsdetail.getIsCollect() == 1) {
                        collectState = 1;
                        iv_collection.setImageResource(R.drawable.detail_icon_like_selected);
                    }

                    // ImageList holds file names joined by '|'. Each name is URL-encoded as UTF-8
                    // and prefixed with the upload folder; if encoding fails, the name becomes
                    // empty.
                    szPhoto = convertStrToArray(goodsdetail.getImageList() + "");

                    // From here on, list is this local list of file names, which hides the field
                    // of the same name.
                    List<String> list = new ArrayList<String>(Arrays.asList(szPhoto));
                    for (int i = 0; i < list.size(); i++) {
                        String jsonall = "";
                        try {
                            jsonall = URLEncoder.encode(list.get(i), "UTF-8");
                        } catch (Exception e) {
                        }
                        mImageUrls.add("http://" + HttpGetBack.farmurl + "/upload/goods/" + jsonall);
                    }
                    mImageUrl = list.get(0);
                    init();
                    Log.v("res standard", goodsdetail.getStandard() + "");

                    // The sale type picks the bottom bar. Type 0 shows the common bar and, for a
                    // logged-in member, the collect icon. Type 2 shows the second bar. Type 1
                    // shows the third bar and prints the price as whole points, so 120.0 appears
                    // as 120 followed by the points label.
                    if (goodsdetail.getGoodsSaleType() == 0) {
                        if ((memberID.length() != 0) && (!memberID.equals(""))) {
                            iv_collection.setVisibility(View.VISIBLE);
                        }
                        bom.setVisibility(View.VISIBLE);
                        bom2.setVisibility(View.GONE);
                        bom3.setVisibility(View.GONE);
                        txt_money.setText("￥" + goodsdetail.getPrice());
                    } else if (goodsdetail.getGoodsSaleType() == 2) {
                        iv_collection.setVisibility(View.GONE); // 右上角不显示
                        bom.setVisibility(View.GONE); // 公共购物车隐藏，
                        bom2.setVisibility(View.VISIBLE);
                        bom3.setVisibility(View.GONE);
                        txt_money.setText("￥" + goodsdetail.getPrice());
                    } else if (goodsdetail.getGoodsSaleType() == 1) {
                        iv_collection.setVisibility(View.GONE); // 右上角不显示
                        bom.setVisibility(View.GONE); // 公共购物车隐藏，
                        bom2.setVisibility(View.GONE);
                        bom3.setVisibility(View.VISIBLE);
                        txt_money.setText((int) goodsdetail.getPrice() + getString(R.string.jifen));
                        tv_vip_nums.setText((int) goodsdetail.getPrice() + getString(R.string.jifen));
                    }
                    // The market price is shown struck through next to the selling price.
                    no_sell.setText("￥" + goodsdetail.getMarketPrice());
                    no_sell.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    txt_showcity.setText("" + goodsdetail.getGoodsName()); // 上面标题
                    goodsName.setText(goodsdetail.getGoodsName()); // 下面标题

                    share_default.setVisibility(View.VISIBLE);

                    if (goodsdetail == null) {
                        add_car.setBackgroundResource(R.drawable.shape_gray_yuanjiao);
                    } else {
                        add_car.setBackgroundResource(R.drawable.shape_redyuanjiao);
                    }
                } else if (flag == 23) {
                    // Flag 23 is the size reply. An empty list returns early, which leaves the
                    // size row unchanged and isCake false.
                    JSONObject job = new JSONObject(result);
                    JSONArray jsonObjs = job.getJSONArray("data");

                    if (jsonObjs.length() > 0) {
                        for (int i = 0; i < jsonObjs.length(); i++) {
                            String jsondata = jsonObjs.getString(i);
                            Gson gson = new Gson();
                            SizeDialogData adgoods = gson.fromJson(jsondata, SizeDialogData.class);
                            listsize.add(adgoods);
                        }
                    } else {
                        return;
                    }

                    // Only the first size's name decides whether the product needs a size choice.
                    if (!listsize.get(0).getSizeName().equals("")) {
                        relayout_Size.setVisibility(View.VISIBLE);

                        isCake = true;
                    }
                }
            } else {
                Toast.makeText(this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.v("res", "Exception  == " + e.toString());
            add_car.setBackgroundResource(R.drawable.shape_gray_yuanjiao);
            goodsdetail = null;
        }
    }

    /**
     * Splits on a literal '|'. The backslashes are needed because split takes a regular
     * expression.
     */
    private String[] convertStrToArray(String str) {

        return str.split("\\|"); // 拆分字符为"|"

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent to the last share dialog, which reads the Weibo share result from
        // it. Nothing happens if no share dialog was opened.
        if (shareDialog != null) {
            shareDialog.handleWeiboResponse(intent);// 新浪微博的分享结果
        }
    }

    @Override
    public void CloseDialog() {
        view_back.setVisibility(View.GONE);
    }

    /**
     * Requests the size list for GoodsID, signed like the detail request, and passes the reply to
     * getResult with flag 23; failures show the no-connection toast. Replies may be served from
     * cache for up to 8000 ms.
     */
    public void getGoodsSize() { // 获取所有规格

        String url =
                "http://" + HttpGetBack.farmurl + "/Handle/api/" + "goods.ashx?";
        url = url.replaceAll(" ", "%20");

        String Params = "cmd=GetGoodsSize" + "&GoodsID=" + GoodsID;

        url = url + Params + "&sign=" + HttpGetBack.MD5Util.MD5(Params + "SIGN_KEY_PLACEHOLDER");
        Log.v("res url = ", url);

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 8);
        http.send(HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	Toast.makeText(ThingActivity.this, getString(R.string.nolianjie), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                getResult(arg0.result, 23);
                Log.v("res", "result = " + arg0.result);
            }

        });
    }

    /**
     * Adds ID in quantity GoodsNum to the member's cart and passes the reply to getResult with
     * flag 200. A product with sizes is refused with a toast while the standardID field is empty;
     * the guard reads that field, not the StandardID argument.
     */
    public void AddShoppingCart(String ID, String GoodsNum, String StandardID) {
    	if (isCake && standardID.equals("")) {
            Toast.makeText(this,getString(R.string.change_type),Toast.LENGTH_SHORT).show();
            return;
        }
        String url =
                "http://" + HttpGetBack.farmurl + "/Handle/api/" + "shopping.ashx?";
        url = url.replaceAll(" ", "%20");

        String Params =
                "cmd=AddShoppingCart" + "&memberID=" + application.getMemberID() + "&GoodsID=" + ID + "&GoodsNum="
                        + GoodsNum + "&StandardID=" + StandardID + "&token=" + application.getMytoken();

        // The sign covers every parameter, including the token, in this exact order.
        url = url + Params + "&sign=" + HttpGetBack.MD5Util.MD5(Params + "SIGN_KEY_PLACEHOLDER");

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 8);
        http.send(HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	Toast.makeText(ThingActivity.this, getString(R.string.nolianjie), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                getResult(arg0.result, 200);
                Log.v("res", "result = " + arg0.result);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_collection: {
                // 当前未收藏则发起收藏，否则取消收藏
                int collectFlag = 0;
                if (collectState == 0) {
                    collectFlag = 1;
                }
                String sendParams = "cmd=CollectGoods&GoodsID=" + GoodsID + "&Flag=" + collectFlag + "&memberID="
                        + memberID + "&token=" + token;
                new HttpGetBack(this, 0, true).getCataJson("goods", sendParams);
                break;
            }
            default:
                break;
        }
    }

    // 炫酷广告
    private class MyAdapter extends PagerAdapter {

        /**
         * Pages come straight from mImageViews, so the count is N + 2 for N pictures.
         */
        @Override
        public int getCount() {
            return mImageViews.size();
        }

        /**
         * JazzyViewPager may wrap a page in an OutlineContainer, so the page object is compared
         * with the container's first child.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        /**
         * Removes the view registered for this position through setObjectForPosition.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewPager.findViewFromObject(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews.get(position), 0);
            // Registers the prebuilt view for this position so that destroyItem can find it later
            // through findViewFromObject.
            mViewPager.setObjectForPosition(mImageViews.get(position), position);
            return mImageViews.get(position);
        }
    }

    /**
     * 广告栏页面切换监听
     */
    private class MyPageChangeListener implements OnPageChangeListener {

        /**
         * Only logs; the scroll state and offsets drive nothing here.
         */
        public void onPageScrollStateChanged(int arg0) {
            Log.v("res chanege ", "arg0  = " + arg0);
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
            int index = mViewPager.getCurrentItem();
            Log.v("res", "index  = " + index + " mImagePlays size" + mImageUrls.size());
            Log.v("res", "arg0  = " + arg0 + " arg2 = " + arg2 + "  arg1 =" + arg1);
        }

        /**
         * Updates the dots, then jumps without animation off the two padding pages: page 0 goes to
         * page N and page N + 1 goes to page 1. With three pictures, swiping back from page 1
         * lands on page 0, which is then moved to page 3.
         */
        public void onPageSelected(int position) {
            setImageBackground(position - 1);
            // 滑到首尾补位页时跳回对应的真实页
            if (mImageViews.size() > 1) {
                if (position < 1) {
                    int size = mImageUrls.size();
                    mViewPager.setCurrentItem(size, false);
                } else if (position > mImageUrls.size()) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        }

    }

}
