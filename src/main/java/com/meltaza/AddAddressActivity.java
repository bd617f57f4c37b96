/*
 * Collects a new shipping address from a form, validates it and posts it to the server together
 * with the server-side names of two ID-card photos. Choosing a province starts a worker thread
 * that fetches that province's cities and passes them to the shared main-thread Handler, which
 * fills the city spinner only if that province is still selected. Picking a photo comes back
 * through onActivityResult, which posts a Handler message that starts an UploadUtil upload;
 * onUploadDone then stores the returned file name in fasePicName or backPicName. The save request
 * is sent only after getAllData passes, and that needs both file names filled, so both uploads
 * must succeed first.
 */
package com.meltaza;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltaza.config.AddressConfig;
import com.meltaza.entity.Address;
import com.meltaza.entity.AddressAdd;
import com.meltaza.entity.AddressDEL;
import com.meltaza.entity.CityInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.StringUtil;
import com.meltaza.utils.UploadUtil;
import com.meltaza.utils.UploadUtil.OnUploadProcessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 添加地址的类
 */
public class AddAddressActivity extends BaseActivity implements
		OnItemSelectedListener ,OnCheckedChangeListener,OnClickListener,OnUploadProcessListener{

	/**
	 * Preference key for the logged-in user's id, read from the LoginActivity.SharedName
	 * preferences in onCreate and sent with every city and save request.
	 */
	public static String UID = "uid";
	/**
	 * Async client used only by the save request; city lookups go through HttpUtils on a worker
	 * thread instead.
	 */
	AsyncHttpClient client;
	SharedPreferences share;
	/**国家*/
	private Spinner spIsChina;
	/**省份*/
	private Spinner spProvince;
	/**城市*/
	private Spinner spCity;
	/**是否启用英文地址*/
	private CheckBox use_english_address;
	/**英文地址信息输入布局*/
	private LinearLayout ll_isUserEng;	
	private Button addsave,back;
	/**快递公司*/
	private EditText etDeliveryCompany;
	/**收货人*/
	private EditText etReceiver;
	private EditText etPostcode;
	private EditText etDelivery_address;
	private EditText etMobilephone;
	private EditText etTelephone;
	private EditText etId_card_number;
	private EditText etEng_receiver_name;
	private EditText etEn_address;
	private EditText etEng_province;
	private EditText etEng_city;
	private EditText etEng_address;	
	//获取拍照、选取图片Button
	private Button click_to_select_face;
	private Button click_to_select_back;
	/**显示所选择的图片*/
	private ImageView address_idcard_face;
	private ImageView address_idcard_back;
	private TextView title;
	private TextView click_to_select_face_look;
	private TextView click_to_select_back_look;
	/**
	 * City entities from the last city response the handler accepted; the handler's city
	 * preselection matches against it by index.
	 */
	private List<CityInfo> cityList;

	/**
	 * Warning rows next to each photo, hidden once showFace or showBack loads the server
	 * thumbnail.
	 */
	private LinearLayout click_to_select_face_waring;
	private LinearLayout click_to_select_back_waring;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		client = new AsyncHttpClient();
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		userId = share.getString(UID, "");
		title = (TextView) findViewById(R.id.contentTitle);
		// initListener must run before initControl, because initControl attaches the
		// provinceListener and citysListener fields; in the other order both spinners would get
		// null listeners. initspinner comes last because it needs spIsChina and spProvince already
		// bound.
		initListener();
		initControl();
		initspinner();
		title.setText("新增地址");
	}
	
	
	/**
	 * 初始化所有的监听器
	 */
	private void initListener()
	{
		// Province listener: the placeholder entry hides the city spinner, and any real province
		// triggers a server lookup of its cities.
		provinceListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int p,
					long arg3) {
				// The placeholder text must match the entry in AddressConfig's province list
				// exactly; getAllData rejects the same text as no province chosen.
				if("请选择省份".equals(provinceList.get(p)))
				{
					spCity.setVisibility(View.GONE);
				}
				else
				{
					spCity.setVisibility(View.VISIBLE);
					
					
					/**
					 * 根据所选省份从服务器获取对应的城市，动态加载到城市控件中
					 */
					new Thread(new Runnable(){
						@Override
						public void run() {
							try
							{
								//先加载城市信息到cityList中
								List<String> cities = new ArrayList<String>();
								
								// The query carries the session, the user id and the chosen
								// province's name. The request runs synchronously on this worker
								// thread, which keeps the network call off the main thread.
								final String url = String.format("https://app.shipping.example/addr_city.ashx?session_id=%s&user_id=%s&province=%s",
										SESSIONID,userId,provinceList.get(p));
								String result = HttpUtils.postByHttpClient(AddAddressActivity.this, url);
								System.out.println("-----------------------------------------result");
								// A null or empty reply both take the no-data path, message 2.
								if(!"".equals(result) && result != null)
								{
									Gson gson = new Gson();
									// The reply is parsed as a JSON array of CityInfo; a parse
									// error, or a null list failing at size(), lands in the catch
									// and also ends as message 2.
									List<CityInfo> cityInfos = gson.fromJson(result, new TypeToken<List<CityInfo>>(){}.getType());
									for(int i = 0;i < cityInfos.size();i++)
									{
										cities.add(cityInfos.get(i).getCity());
									}
									// arg1 carries the province position and obj carries both
									// lists as {entities, names}. The handler compares arg1 with
									// the current selection, so if the user picks position 3 and
									// then 5, a late reply tagged 3 is dropped.
									handler.sendMessage(handler.obtainMessage(CITIES_LOADED, p, 0, new Object[] { cityInfos, cities }));
								}
								else
								{
									handler.sendEmptyMessage(2);
								}
								
							}
							catch(Exception e)
							{
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
						}
					
					}).start();
					
					
				}
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}};
			// Does nothing on selection; the chosen city is read from spCity.getSelectedItem only
			// when saving.
			citysListener = new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}};
	}
	
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> provinceAdapter;
	private List<String> isChinaList = new ArrayList<String>();
	private List<String> provinceList;
	OnItemSelectedListener provinceListener;
	OnItemSelectedListener citysListener;
	/**
	 * 初始化选择国家、省份的控件（国家-省-市）
	 */
	private void initspinner()
	{	//添加国内的信息
		// onItemSelected and getAllData both compare against these exact strings, so any change to
		// the text must be made in all three places.
		isChinaList.add("中国");
		isChinaList.add("海外");
		adapter=new ArrayAdapter<String>(AddAddressActivity.this,android.R.layout.simple_spinner_item, isChinaList);
		spIsChina.setAdapter(adapter);
		// Country code 0 gives the fixed domestic province list from AddressConfig; only cities
		// come from the server.
		provinceList = getProvinceDatas(0);
		provinceAdapter=new ArrayAdapter<String>(AddAddressActivity.this,android.R.layout.simple_spinner_item, provinceList);
		spProvince.setAdapter(provinceAdapter);
	}
	
	/**
	 * Binds every view and makes this activity the click listener for back, save, both photo
	 * pickers and both thumbnail links.
	 */
	private void initControl() {
		back=(Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		etDeliveryCompany = (EditText) findViewById(R.id.delivery_company);// 快递公司
		etReceiver = (EditText) findViewById(R.id.receiver);// 收货人
		etPostcode = (EditText) findViewById(R.id.postcode);// 邮编
		etDelivery_address = (EditText) findViewById(R.id.delivery_address);// 收货地址
		etMobilephone = (EditText) findViewById(R.id.mobilephone);
		etTelephone = (EditText) findViewById(R.id.telephone);
		etId_card_number = (EditText) findViewById(R.id.id_card_number);
		etEng_receiver_name = (EditText) findViewById(R.id.eng_receiver_name);
		etEng_province = (EditText) findViewById(R.id.eng_province);
		etEng_city = (EditText) findViewById(R.id.eng_city);
		etEng_address = (EditText) findViewById(R.id.eng_address);
		etEn_address = (EditText) findViewById(R.id.en_address);
		spIsChina = (Spinner) findViewById(R.id.country);// 国家
		spIsChina.setOnItemSelectedListener(this);//对国家的监听
		spProvince = (Spinner) findViewById(R.id.province);// 省份
		spProvince.setOnItemSelectedListener(provinceListener);//对省份的监听
		spCity = (Spinner) findViewById(R.id.city);// 城市
		spCity.setOnItemSelectedListener(citysListener);//对城市的监听
		use_english_address = (CheckBox) findViewById(R.id.use_english_address);
		//启用英文地址填写信息
		use_english_address.setOnCheckedChangeListener(this);
		ll_isUserEng = (LinearLayout) findViewById(R.id.isUserEng);
		addsave = (Button) findViewById(R.id.addsave);
		addsave.setOnClickListener(this);
		//调用系统的摄像头按钮、选择文件系统按钮
		click_to_select_face = (Button) findViewById(R.id.click_to_select_face);
		click_to_select_face.setOnClickListener(this);
		click_to_select_back = (Button) findViewById(R.id.click_to_select_back);
		click_to_select_back.setOnClickListener(this);
		//需要显示的控件ImageView的控件
		address_idcard_face = (ImageView) findViewById(R.id.address_idcard_face);
		address_idcard_back = (ImageView) findViewById(R.id.address_idcard_back);
		// One dialog shared by both uploads: shown by handler messages 8 and 10, dismissed in
		// onUploadDone.
		progressDialog = new ProgressDialog(this);
		
		click_to_select_face_waring = (LinearLayout) findViewById(R.id.click_to_select_face_waring);
		click_to_select_back_waring = (LinearLayout) findViewById(R.id.click_to_select_back_waring);
		
		click_to_select_face_look = (TextView) findViewById(R.id.click_to_select_face_look);
		click_to_select_face_look.setOnClickListener(this);
		click_to_select_back_look = (TextView) findViewById(R.id.click_to_select_back_look);
		click_to_select_back_look.setOnClickListener(this);
		
	}

	// 默认为中国
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Choosing China shows the province and city spinners again. Choosing overseas hides them,
		// and getAllData then skips the province, city, postcode-length and mobile-format checks.
		if ("中国".equals(isChinaList.get(position))) {
			if(spProvince.getVisibility() == View.GONE)
			{
				spProvince.setVisibility(View.VISIBLE);
				spCity.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessage(0);
		} else if ("海外".equals(isChinaList.get(position))) {
			spProvince.setVisibility(View.GONE);
			spCity.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
/**
 * 从AddressConfig.java中获取配置信息
 * @return
 */
	 private List<String> getProvinceDatas(int country)
	 {
		 // 0 selects the domestic provinces; any other value returns AddressConfig.getUSA().
		 return country == 0?AddressConfig.getProvinceDatas():AddressConfig.getUSA();
	 }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked)
		{
			ll_isUserEng.setVisibility(View.VISIBLE) ;
		}else
		{
			ll_isUserEng.setVisibility(View.GONE) ;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_to_select_face:
			final Intent intent1 = new Intent(AddAddressActivity.this,SelectPicActivity.class);
			
			// When HttpUtils reports no Wi-Fi, the user is asked first because the chosen photo is
			// uploaded right away. Cancel does nothing, and TO_SELECT_FACE tells onActivityResult
			// which side came back.
			if(!HttpUtils.isWifiDataEnable(AddAddressActivity.this))
			{
				Builder builder=new AlertDialog.Builder(AddAddressActivity.this);
				builder.setTitle("提示");
				builder.setMessage("使用数据流量上传图片？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						startActivityForResult(intent1,TO_SELECT_FACE);
					}

				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.create().show();
			}
			else
			{
				startActivityForResult(intent1,TO_SELECT_FACE);
			}
			break;
		case R.id.click_to_select_face_look:
			// Loads the already uploaded front image from the server, not the local preview.
			showFace();
			break;
		case R.id.click_to_select_back:
			// Same flow as the front photo, using request code TO_SELECT_BACK.
			final Intent intent2 = new Intent(AddAddressActivity.this,SelectPicActivity.class);
			if(!HttpUtils.isWifiDataEnable(AddAddressActivity.this))
			{
				Builder builder=new AlertDialog.Builder(AddAddressActivity.this);
				builder.setTitle("提示");
				builder.setMessage("使用数据流量上传图片？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						startActivityForResult(intent2,TO_SELECT_BACK);
					}

				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.create().show();
			}
			else
			{
				startActivityForResult(intent2,TO_SELECT_BACK);
			}
			break;
		case R.id.click_to_select_back_look:
			showBack();
			break;
		case R.id.addsave:
			// getAllData both copies the form into the member fields and validates them; the
			// request below reads those fields, so it must run first.
			if(getAllData())
			{
				
				// A dialog separate from the upload one, dismissed on success, on an unparseable
				// reply and on network failure.
				final ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage("正在加载");
				progress.show();
				String url = "https://app.shipping.example/addr_add.ashx";
				RequestParams param = new RequestParams();
				param.put("session_id", SESSIONID);
				param.put("user_id", userId);
				param.put("company", company);
				param.put("name", name);
				param.put("area", area);
				param.put("state", state);
				param.put("city", city);
				param.put("addr", addr);
				param.put("zip_code", zip_code);
				param.put("tel", tel);
				param.put("mobi", mobi);
				param.put("id_num", id_num);
				// These are the server file names stored by onUploadDone after each upload, not
				// the local picture paths.
				param.put("id_image_front", fasePicName);
				param.put("id_image_back", backPicName);
				System.out.println(company);
				System.out.println(name);
				System.out.println(area);
				System.out.println(state);
				System.out.println(city);
				System.out.println(addr);
				System.out.println(zip_code);
				System.out.println(tel);
				System.out.println(mobi);
				System.out.println(fasePicName);
				System.out.println(backPicName);
				client.post(this, url, param, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							gson = new Gson();
							// The body is decoded as UTF-8 JSON into AddressAdd. isSuccess decides
							// between closing the screen and a failure toast, and any parse
							// exception falls to the catch with the same failure toast.
							addadd = gson.fromJson(new String(arg2, "UTF-8"), AddressAdd.class);
							if(addadd.isSuccess())
							{
								showLongToast("添加地址成功！");
								finish();
							}
							else
							{
								showLongToast("添加地址失败！");
							}
							progress.dismiss();
						} catch (Exception e) {// 返回的不是JSON
							e.printStackTrace();
							progress.dismiss();
							showLongToast("添加地址失败！");
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						progress.dismiss();
						showLongToast("添加地址失败！");
					}
				});
			}
			
			break;
		case R.id.topBack:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Always asks about data usage, whatever the network state. On confirm it builds the thumbnail
	 * URL from backPicName, lets ImageLoader fill the back image view and hides the warning row.
	 */
	public void showBack() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您使用的是数据流量，确定要加载？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								address_idcard_back.setVisibility(View.VISIBLE);
								String back = String.format("https://app.shipping.example/Thumbnail/%s",backPicName);
								ImageLoader.getInstance().displayImage(back, address_idcard_back);
								click_to_select_back_waring.setVisibility(View.GONE);
							}

						}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();

	}
	
	
	/**
	 * Mirror of showBack for the front photo, using fasePicName and the face image view and
	 * warning row.
	 */
	public void showFace() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您使用的是数据流量，确定要加载？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								address_idcard_face.setVisibility(View.VISIBLE);
								String fase = String.format("https://app.shipping.example/Thumbnail/%s",fasePicName);
								ImageLoader.getInstance().displayImage(fase, address_idcard_face);
								click_to_select_face_waring.setVisibility(View.GONE);
							}

						}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();

	}
	/**
	 * addadd is replaced by the parsed save reply. address is read only by the handler: when
	 * non-null, its city is preselected after cities load.
	 */
	AddressAdd addadd = new AddressAdd();
	AddressDEL del = new AddressDEL();
	Address address;
	private String userId;
	Gson gson;

	/**
	 * Snapshot of the form taken by getAllData at save time and sent as the request parameters.
	 */
	private String company;// 公司
	private String name;// 收件人
	private String area;// 地区（国家）
	private String state;// 省份
	private String city;// 城市
	private String addr;// 详细地址
	private String zip_code;// 邮政编码
	private String tel;// 固定电话
	private String mobi;// 手机号
	private String id_num;// 身份证号
	
	/**
	 * Request codes for the picker activity; onActivityResult uses them to tell the front photo
	 * from the back.
	 */
	public static final int TO_SELECT_FACE = 3;// 身份证正面
	public static final int TO_SELECT_BACK = 4;// 身份证反面

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows one toast and usually
	 * focuses the field; returns true only when every check passes. Example: China with a province
	 * chosen but no city fails at the city check and returns false.
	 */
	private boolean getAllData() {
		company = etDeliveryCompany.getText().toString().trim();
		name = etReceiver.getText().toString().trim();
		area = spIsChina.getSelectedItem().toString().trim();
		state = spProvince.getSelectedItem().toString().trim();
		// The city spinner may have no adapter, before any load or after message 2 clears it, so a
		// null selection becomes empty and the China city check catches it.
		city = spCity.getSelectedItem() == null ? "" : spCity.getSelectedItem().toString().trim();
		addr = etDelivery_address.getText().toString().trim();
		zip_code = etPostcode.getText().toString().trim();
		tel = etTelephone.getText().toString().trim();
		mobi = etMobilephone.getText().toString().trim();
		id_num = etId_card_number.getText().toString().trim();
		boolean isRight = false;
		boolean china = "中国".equals(area);// 海外地址不选省市，也不用国内的邮编、手机号规则
		if(china && "请选择省份".equals(state))
		{
			showLongToast("请选择省份");
		}
		else if(china && "".equals(city))
		{
			showLongToast("请选择城市！");
		}
		else if("".equals(name) || name == null)
		{
			showLongToast("请填写收货人！");
			etReceiver.requestFocus();
		}
		else if(name.length() > 50)
		{
			showLongToast("收货人信息过长！");
			etReceiver.requestFocus();
		}
		else if("".equals(zip_code) || zip_code == null)
		{
			showLongToast("请填写邮编！");
			etPostcode.requestFocus();
		}
		else if(china && zip_code.length() != 6)
		{
			showLongToast("邮编格式不正确！");
			etPostcode.requestFocus();
		}
		else if("".equals(addr) || addr == null)
		{
			showLongToast("请填写收货地址！");
			etDelivery_address.requestFocus();
		}
		else if(addr.length() > 50)
		{
			showLongToast("收货地址信息过长！");
			etDelivery_address.requestFocus();
		}
		else if("".equals(mobi) || mobi == null || china && mobi.length() != 11)
		{
			showLongToast("请填写正确的手机号！");
			etMobilephone.requestFocus();
		}
		else if(china && !StringUtil.isMobile(mobi))
		{
			showLongToast("手机号格式有误！");
			etMobilephone.requestFocus();
		}
		else if("".equals(id_num) || id_num == null)
		{
			showLongToast("请填写身份证！");
			etId_card_number.requestFocus();
		}
		else if(!StringUtil.isUser_Id(id_num))
		{
			showLongToast("身份证格式错误！");
			etId_card_number.requestFocus();
		}
		else if("".equals(fasePicName))
		{
			showLongToast("身份证正面照片不能为空");//身份证地址正面
		}
		else if("".equals(backPicName))
		{
			showLongToast("身份证反面照片不能为空");//身份证地址反面
		}
		else
		{
			isRight = true;
		}
		return isRight;
	}
	private ProgressDialog progressDialog;
	/**
	 * Paths are the local files from the picker and are used only for preview and upload. Names
	 * start empty and are filled from the server reply.
	 */
	private String fasePicPath = null;
	private String fasePicName = "";
	private String backPicPath = null;
	private String backPicName = "";

	
	/**
	 * Shared uploader; the listener is reset to this activity before each upload in the handler.
	 */
	UploadUtil uploadUtil = UploadUtil.getInstance();
	protected static final int CITIES_LOADED = 1;
	protected static final int UPLOAD_FILE_DONE = 9;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For each side, reads the photo_path extra, shows the decoded bitmap as a preview, then
		// posts message 8 for the front or 10 for the back to start the upload. A null intent or a
		// read error ends in the catch with the same path-error toast.
		if(resultCode == RESULT_OK && requestCode == TO_SELECT_FACE)
		{
			//获取选择的图片路径
			try
			{
				fasePicPath = data.getStringExtra("photo_path");
				Bitmap bm = BitmapFactory.decodeFile(fasePicPath);
				//设置照片
				address_idcard_face.setVisibility(View.VISIBLE);
				address_idcard_face.setImageBitmap(bm);
				// The preview is set before this check, so an empty path still changes the image
				// view but starts no upload.
				if(fasePicPath != null && !"".equals(fasePicPath))
				{
					//上传身份证正面
					handler.sendEmptyMessage(8);
				}
				else
				{
					showShortToast("上传的文件路径出错");
				}
				
			}
			catch(Exception e)
			{
				showShortToast("上传的文件路径出错");
			}
		}
		else if(resultCode == RESULT_OK && requestCode == TO_SELECT_BACK) {
			// 获取选择的图片路径
			try {
				backPicPath = data
						.getStringExtra("photo_path");
				Bitmap bm = BitmapFactory.decodeFile(backPicPath);
				//设置照片
				address_idcard_back.setVisibility(View.VISIBLE);
				address_idcard_back.setImageBitmap(bm);
				if (backPicPath != null && !"".equals(backPicPath)) {
					//上传身份证反面
					handler.sendEmptyMessage(10);
				} else {
					showShortToast("上传的文件路径出错");
				}
			} catch (Exception e) {
				showShortToast("上传的文件路径出错");
			}
		}
		// Called for every result, including cancelled picks and unrelated request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created during field setup on the main thread, so its callbacks run there. Worker-thread and
	 * upload results reach the UI through it: 1 and 2 for cities, 8 and 10 start the uploads, 9
	 * and 11 confirm them, and 4 to 7 show toasts only.
	 */
	private Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case CITIES_LOADED:
				// 省份连续变动时先发的请求可能后到：只用当前所选省份的城市
				if(msg.arg1 != spProvince.getSelectedItemPosition())
					break;
				// The unpacking order matches the {entities, names} array built by the province
				// worker thread.
				cityList = (List<CityInfo>) ((Object[]) msg.obj)[0];
				tempList = (List<String>) ((Object[]) msg.obj)[1];
				if(cityList != null && cityList.size() !=0)
				{
					cityAdapter=new ArrayAdapter<String>(AddAddressActivity.this,android.R.layout.simple_spinner_item, tempList);
					spCity.setAdapter(cityAdapter);
					// The city spinner index follows cityList order because both lists were built
					// in the same loop. A matching city is selected, and an empty saved city
					// selects index 0.
					if(address != null)
					{
						for(int i = 0;i < cityList.size();i++)
						{
							String str = address.getCity().trim();
							if(str.equals(cityList.get(i).getCity()))
							{
								spCity.setSelection(i,true);
							}
							else if("".equals(str))
							{
								spCity.setSelection(0,true);
							}
						}
					}
				}
				else
				{
					// An empty city list for a real province shows only a notice and leaves the
					// previous adapter in place.
					showShortToast("正在开发中。。。");
				}
				break;
			case 2:
				spCity.setAdapter(null);// 不留上一个省份的城市
				showShortToast("没有数据！");
				break;
			case 8:
				// 上传身份证正面
				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();
				// The upload sends the front image path to the front-image endpoint with an empty
				// file key and no extra parameters; the outcome arrives in onUploadDone.
				String fileKey = "";
				uploadUtil.setOnUploadProcessListener(AddAddressActivity.this);  //设置监听器监听上传状态
				Map<String, String> params = new HashMap<String, String>();
				uploadUtil.uploadFile( fasePicPath,fileKey,"https://app.shipping.example/id_image_front.ashx",params);
				break;
			case UPLOAD_FILE_DONE:
				showShortToast("图片上传成功！");
				break;
			case 10:
				// 上传身份证反面
				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();
				String fileKey2 = "";
				uploadUtil.setOnUploadProcessListener(AddAddressActivity.this);  //设置监听器监听上传状态
				Map<String, String> params2 = new HashMap<String, String>();
				// Same as message 8 for the back image, posted to the back-image endpoint.
				uploadUtil.uploadFile( backPicPath,fileKey2,"https://app.shipping.example/id_image_back.ashx",params2);
				break;
			case 11:
				showShortToast("图片上传成功！");
				break;
			case 4:
				showLongToast("地址删除失败！");
				break;
			case 5:
				showLongToast("地址删除成功！");
				break;
			case 6:
				showLongToast("用户登录凭证过期！");
				break;
			case 7:
				showLongToast("地址不存在！");
				break;
			default:
				break;
			}
		}
	};
	List<String> tempList = null;
	private ArrayAdapter<String> cityAdapter;
	/**
	 * Dismisses the shared upload dialog, then reads file_name and msg from the JSON reply. The
	 * side is chosen from the tail starting one character before the first dot: for "123f.jpg", i
	 * is 4 and substring(3) is "f.jpg", which contains f, so the name is stored as the front
	 * image.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		
		progressDialog.dismiss();
		//message包含两个信息，1：file_name;2:msg
		
		try {
			JSONObject obj =new JSONObject(message);
			String file_name = obj.get("file_name") + "" .trim();
			String msg = obj.get("msg") + "".trim();
			int i = file_name.indexOf(".");
			if(file_name.substring(i-1).contains("f"))
			{
				// Only msg "0" counts as accepted; any other value leaves the stored name empty,
				// so getAllData keeps rejecting the save.
				if("0".equals(msg))
				{
					fasePicName = file_name;
					handler.sendEmptyMessage(UPLOAD_FILE_DONE);
				}
			}
			// Checked separately rather than with else, so a tail containing both letters updates
			// both names.
			if(file_name.substring(i-1).contains("b"))
			{
				if("0".equals(msg))
				{
					backPicName = file_name;
					handler.sendEmptyMessage(11);
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		
	}

	@Override
	public void initUpload(int fileSize) {
		
	}
}
