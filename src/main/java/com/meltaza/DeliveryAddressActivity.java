/*
 * Shows one saved delivery address fetched from the server by id, lets the user edit and save it,
 * replace the ID card front and back photos, or delete it. onCreate reads the user id, then runs
 * initListener, initControl, initspinner and initDatas in that order: the province listener must
 * exist before initControl attaches it, and the spinners must be found before initspinner fills
 * them. Choosing a province starts a worker thread that fetches its cities and hands them to the
 * handler, which fills the city spinner on the UI thread and preselects the stored city. A picked
 * photo is shown, then uploaded through a handler message. onUploadDone records the returned
 * server file name in fasePicName or backPicName, and the save request sends those names.
 */
package com.meltaza;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.loopj.android.http.JsonHttpResponseHandler;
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

/**
 * 地址管理Activity
 */
public class DeliveryAddressActivity extends BaseActivity implements OnItemSelectedListener,
		OnCheckedChangeListener,OnClickListener,OnUploadProcessListener{

	/**
	 * Key under which the logged-in user's id is read from the shared preferences in onCreate.
	 */
	public static String UID="uid";
	private CheckBox use_english_address;
	private LinearLayout ll_isUserEng;
	private Button back;
	private Button addsave;
	private Spinner spIsChina;
	private Spinner spProvince;
	private Spinner spCity;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> cityAdapter;
	/**
	 * The country spinner shows these entries in this order, and onItemSelected and getAllData
	 * compare the selected text against them.
	 */
	private List<String> isChinaList=new ArrayList<String>();// 是否国内数据
	private List<String> provinceList;
	/**
	 * Set only by the handler, with one entry per name in tempList and in the same order, so
	 * spinner position i is cityList.get(i).
	 */
	private List<CityInfo> cityList;// 城市数据
	private TextView title;
	private Button title_edit;
	private EditText etDeliveryCompany;
	private EditText etReceiver;
	private EditText etPostcode;
	private EditText etDelivery_address;
	private EditText etMobilephone;
	private EditText etTelephone;
	private EditText etId_card_number;
	private EditText etEng_receiver_name;
	private EditText etEng_province;
	private EditText etEng_city;
	private EditText etEng_address;
	private EditText etEn_address;

	private String company;
	private String name;
	private String area;
	private String state;
	private String city;
	private String addr;
	private String zip_code;
	private String tel;
	private String mobi;
	private String id_num;

	/**
	 * Replaced by the parsed save response; its success flag chooses the toast.
	 */
	AddressAdd addadd = new AddressAdd();
	AddressDEL del = new AddressDEL();
	Gson gson;
	/**
	 * City names shown in the city spinner, built in the same order as cityList.
	 */
	List<String> tempList =null;
	private Button click_to_select_face;
	private Button click_to_select_back;
	private ImageView address_idcard_face;
	private ImageView address_idcard_back;
	/**
	 * Request codes for SelectPicActivity; onActivityResult uses them to tell which side of the ID
	 * card was picked.
	 */
	public static final int TO_SELECT_FACE = 3;
	public static final int TO_SELECT_BACK = 4; 
	/**
	 * Handler codes; a CITIES_LOADED message carries the province position in arg1.
	 */
	protected static final int CITIES_LOADED = 1;
	/**
	 * Sent by onUploadDone for a front image; the back image uses code 11.
	 */
	protected static final int UPLOAD_FILE_DONE = 9;
	/**
	 * Local path of the picked front photo; fasePicName holds the server file name, and an empty
	 * name makes getAllData reject the save.
	 */
	private String fasePicPath=null;
	private String fasePicName="";
	private String backPicPath=null;
	private String backPicName="";
	/**
	 * A single shared uploader; its listener is set to this activity again before each upload.
	 */
	UploadUtil uploadUtil = UploadUtil.getInstance();

	private LinearLayout click_to_select_face_waring;
	private LinearLayout click_to_select_back_waring;
	private String userId;
	SharedPreferences share;
	AsyncHttpClient client ;
	/**
	 * Set when the address info response is parsed; the handler checks it before preselecting a
	 * city.
	 */
	Address address;

	private TextView click_to_select_face_look;
	private TextView click_to_select_back_look;

	/**
	 * One dialog shared by the front and back uploads, shown by handler codes 8 and 10 and
	 * dismissed in onUploadDone.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address);

		// Must exist before initDatas, which uses it for the info request.
		client = new AsyncHttpClient();

		share = getSharedPreferences(LoginActivity.SharedName,Context.MODE_PRIVATE);
		// An empty id is used if no user id was stored.
		userId = share.getString(UID, "");

		title=(TextView) findViewById(R.id.contentTitle);
		// initListener runs first because initControl attaches provinceListener, which is null
		// until initListener assigns it.
		initListener();
		initControl();
		initspinner();
		initDatas();
		title.setText("地址详情");
	}

	OnItemSelectedListener provinceListener;
	OnItemSelectedListener citysListener;

	private void initListener() {
		// 监听省，加载城市到spinner里面
		provinceListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// The placeholder entry hides the city spinner and sends no request.
				if ("请选择省份".equals(provinceList.get(position))) {
					spCity.setVisibility(View.GONE);
				} else {
					spCity.setVisibility(View.VISIBLE);
					// postByHttpClient blocks, so the request runs on a worker thread; results go
					// back through the handler because views may only be touched on the UI thread.
					new Thread(new Runnable() {
						
						public void run() {
							try {
								List<String> cities = new ArrayList<String>();
								String url = String
										.format("https://app.courier.example/addr_city.ashx?session_id=%s&user_id=%s&province=%s",
												SESSIONID, userId, provinceList
														.get(position));
								String result = HttpUtils.postByHttpClient(DeliveryAddressActivity.this, url);
								System.out
										.println("-----------------------------------------result");
								// An empty or null reply sends code 2, which clears the city
								// spinner and shows a toast.
								if ("".equals(result) || result == null) {
									handler.sendEmptyMessage(2);
									return;
								}
								// The reply is parsed as a JSON array of CityInfo, and the names
								// are copied in the same order so both lists stay index-aligned.
								List<CityInfo> cityInfos = new Gson().fromJson(result,
										new TypeToken<List<CityInfo>>() {
										}.getType());
								for (int i = 0; i < cityInfos.size(); i++) {
									cities.add(cityInfos.get(i).getCity());

								}
								// arg1 carries the province position so the handler can drop a
								// reply for a province no longer selected; obj holds the CityInfo
								// list first and the names second, the order the handler expects.
								handler.sendMessage(handler.obtainMessage(CITIES_LOADED, position, 0, new Object[] { cityInfos, cities }));
							} catch (Exception e) {
								e.printStackTrace();
								// A network or parse exception gets the same handling as an empty
								// reply.
								handler.sendEmptyMessage(2);
							}
						}
					}).start();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		// 城市选择
		citysListener = new OnItemSelectedListener() {

			// Nothing happens on selection; getAllData reads the selected city when saving.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		};
	}
	
	private void initspinner(){
		// 加载isChinaList数据
		isChinaList.add("中国");
		isChinaList.add("海外");
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, isChinaList);
		spIsChina.setAdapter(adapter);
		// 加载provinceList数据
		provinceList = getProvinceDatas(0);
		provinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, provinceList);
		spProvince.setAdapter(provinceAdapter);
	}

	private void initDatas() {
		final ProgressDialog progress = new ProgressDialog(DeliveryAddressActivity.this);
		progress.setMessage("正在加载");
		progress.show();
		Intent intent = getIntent();
		// Callers must pass addressId as an Integer extra, since it is unboxed here; an update
		// extra of "0" skips matching the stored province.
		int addressId = (Integer) intent.getSerializableExtra("addressId");
		String update = (String) intent.getSerializableExtra("update");
		//根据地址查询到地址的详细信息
		String AddrInfo = String.format("https://app.courier.example/addr_info.ashx?session_id=%s&user_id=%s&id=%s"
				, SESSIONID,userId,addressId);
		// The response handler's callbacks run on the UI thread, so the views are filled directly
		// inside them.
		client.get(AddrInfo, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("------------------------------"+response.toString());
				// The whole JSON response is mapped onto Address, and the fields below are copied
				// from it into the form.
				address = new Gson().fromJson(response.toString(), Address.class);
				//将信息设置到activity上
				progress.dismiss();
				addsave.setText("保存地址");
				etDeliveryCompany.setText(address.getCompany());
				etReceiver.setText(address.getName());
				etPostcode.setText(address.getZip_code());
				etDelivery_address.setText(address.getAddr());
				etMobilephone.setText(address.getMobi());
				etTelephone.setText(address.getTel());
				etId_card_number.setText(address.getId_num());
				// Trimmed because it is compared with trimmed province names below.
				String str =  address.getState().trim();

				// A null image name means no photo is stored, so the button reads 选择 instead of
				// 更换.
				fasePicName= address.getId_image_front();
				System.out.println("fasePicName" +fasePicName);
				backPicName=address.getId_image_back();
				System.out.println("backPicName"+backPicName);

				if(fasePicName!=null){
					String fase = String.format("https://app.courier.example/Thumbnail/%s", fasePicName);
					click_to_select_face.setText("更换");
					// On Wi-Fi the thumbnail loads at once; otherwise a warning row is shown, and
					// its look link calls showFace to load the image after the user agrees to use
					// mobile data.
					if(HttpUtils.isWifiDataEnable(DeliveryAddressActivity.this)){
						click_to_select_face_waring.setVisibility(View.GONE);
						address_idcard_face.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(fase, address_idcard_face);
					}else{
						click_to_select_face.setVisibility(View.VISIBLE);
						click_to_select_face_waring.setVisibility(View.VISIBLE);
						address_idcard_face.setVisibility(View.GONE);
					}
				}else{
					click_to_select_face.setText("选择");
				}

				if(backPicName!=null){
					String back = String.format("https://app.courier.example/Thumbnail/%s", backPicName);
					click_to_select_back.setText("更换");
					if(HttpUtils.isWifiDataEnable(DeliveryAddressActivity.this)){
						address_idcard_back.setVisibility(View.VISIBLE);
						click_to_select_back_waring.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(back, address_idcard_back);	
					} else{
						click_to_select_back.setVisibility(View.VISIBLE);
						click_to_select_back_waring.setVisibility(View.VISIBLE);
						address_idcard_back.setVisibility(View.GONE);
					}
				}else{
					click_to_select_back.setText("选择");
				}
				//根据服务器地址对选中列表进行重定位
				System.out.println("str"+str);
				// Each province whose trimmed name equals the stored state is selected; e.g. if
				// the state matches entry 5 and entry 5 is already selected, setSelection would
				// not fire the listener again, so it is called directly first.
				if(!"".equals(str) && !"0".equals(update)){
					for(int i = 0;i<provinceList.size();i++){
						if(str.equals(provinceList.get(i).trim())){
							if(i == spProvince.getSelectedItemPosition()){
								// 该省的城市可能已在地址之前加载：重新加载，以选中地址的城市
								provinceListener.onItemSelected(spProvince, null, i, 0);
							}
							spProvince.setSelection(i, true);
						}
					}
				}else{
					// Used when the stored state is blank or update is "0": the last province
					// entry is selected.
					spProvince.setSelection(provinceList.size() -1, true);
				}
				// The save button is shown only after the form has been filled from the server.
				addsave.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// On failure only the dialog is closed; the form stays empty and the save button
				// stays as the layout sets it.
				progress.dismiss();
			}
		});
	}

	/**
	 * 初始化页面
	 */
	private void initControl() {
		
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		etDeliveryCompany = (EditText) findViewById(R.id.delivery_company);
		etReceiver = (EditText) findViewById(R.id.receiver);
		etPostcode = (EditText) findViewById(R.id.postcode);
		etDelivery_address = (EditText) findViewById(R.id.delivery_address);
		etMobilephone = (EditText) findViewById(R.id.mobilephone);
		etTelephone = (EditText) findViewById(R.id.telephone);
		etId_card_number = (EditText) findViewById(R.id.id_card_number);
		etEng_receiver_name = (EditText) findViewById(R.id.eng_receiver_name);
		etEng_province = (EditText) findViewById(R.id.eng_province);
		etEng_city = (EditText) findViewById(R.id.eng_city);
		etEng_address = (EditText) findViewById(R.id.eng_address);
		etEn_address = (EditText) findViewById(R.id.en_address);
		spIsChina = (Spinner) findViewById(R.id.country);
		spIsChina.setOnItemSelectedListener(this);
		spProvince = (Spinner) findViewById(R.id.province);
		// Attaches the listener made by initListener, so that method has to run first.
		spProvince.setOnItemSelectedListener(provinceListener);
		spCity = (Spinner) findViewById(R.id.city);
		spCity.setOnItemSelectedListener(citysListener);
		title_edit = (Button) findViewById(R.id.title_edit);
		title_edit.setOnClickListener(this);
		title_edit.setVisibility(View.VISIBLE);
		use_english_address = (CheckBox) findViewById(R.id.use_english_address);
		use_english_address.setOnCheckedChangeListener(this);
		ll_isUserEng = (LinearLayout) findViewById(R.id.isUserEng);
		addsave = (Button) findViewById(R.id.addsave);
		addsave.setOnClickListener(this);

		click_to_select_face=(Button) findViewById(R.id.click_to_select_face);
		click_to_select_face.setOnClickListener(this);
		click_to_select_back=(Button) findViewById(R.id.click_to_select_back);
		click_to_select_back.setOnClickListener(this);

		address_idcard_face=(ImageView) findViewById(R.id.address_idcard_face);
		address_idcard_back=(ImageView) findViewById(R.id.address_idcard_back);

		// Created once and reused for every upload.
		progressDialog = new ProgressDialog(this);


		click_to_select_face_waring=(LinearLayout) findViewById(R.id.click_to_select_face_waring);
		click_to_select_back_waring=(LinearLayout) findViewById(R.id.click_to_select_back_waring);

		click_to_select_face_look=(TextView) findViewById(R.id.click_to_select_face_look);
		click_to_select_face_look.setOnClickListener(this);
		click_to_select_back_look=(TextView) findViewById(R.id.click_to_select_back_look);
		click_to_select_back_look.setOnClickListener(this);

	}

	// 利用Handler控制UI线程
	@SuppressLint("ShowToast")
	private Handler handler = new Handler() {
		// Runs on the UI thread; codes come from the city thread, the delete thread,
		// onActivityResult and onUploadDone.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CITIES_LOADED:
				// 省份连续变动时先发的请求可能后到：只用当前所选省份的城市
				if (msg.arg1 != spProvince.getSelectedItemPosition()) {
					break;
				}
				// Unpacks the array in the order provinceListener packed it: CityInfo list, then
				// names.
				cityList = (List<CityInfo>) ((Object[]) msg.obj)[0];
				tempList = (List<String>) ((Object[]) msg.obj)[1];
				if (cityList != null && cityList.size() != 0) {
					cityAdapter = new ArrayAdapter<String>(
							DeliveryAddressActivity.this,
							android.R.layout.simple_spinner_item, tempList);
					spCity.setAdapter(cityAdapter);
					// address is still null if the cities arrive before the address info;
					// initDatas then reruns the province listener so the city gets selected later.
					if(address!= null){
						// The stored city is compared with each city name, and the matching index
						// is selected; if the stored city is blank, index 0 is selected instead.
						for(int i = 0; i< cityList.size();i++){
							String str = address.getCity().trim();
							if(str.equals(cityList.get(i).getCity())){
								spCity.setSelection(i,true);
							}else if("".equals(str)){
								spCity.setSelection(0,true);
							}
						}
					}
				} else {
					// An empty city list leaves the previous adapter in place and only shows a
					// toast.
					showShortToast("正在开发中。。。");
				}
				break;
			case 2:
				spCity.setAdapter(null);// 不留上一个省份的城市
				showShortToast("没有数据！");
				break;
			// Codes 4 to 7 come from the delete thread in onClick.
			case 4:
				// 无法链接到服务器，显示错误信息
				showLongToast("地址删除失败！");
				break;
			case 5:
				showLongToast("地址删除成功！");
				break;
			case 6:
				// 登录凭证失效
				showLongToast("用户登录凭证过期！");
				break;
			case 7:
				// 地址不存在
				showLongToast("地址不存在！");
				break;
			// Starts the front image upload with an empty file key and no extra form fields; the
			// result arrives in onUploadDone.
			case 8:
				// 上传身份证正面
				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();
				String fileKey = "";
				uploadUtil.setOnUploadProcessListener(DeliveryAddressActivity.this);  //设置监听器监听上传状态
				Map<String, String> params1 = new HashMap<String, String>();
				uploadUtil.uploadFile( fasePicPath,fileKey, "https://app.courier.example/id_image_front.ashx",params1);
				break;
			// fasePicName has already been updated in onUploadDone before this code is sent, so
			// only a toast is needed.
			case UPLOAD_FILE_DONE:  //上传成功
				showShortToast("图片上传成功！");

				break;
			// Same as code 8, but for the back image and its own endpoint.
			case 10:
				// 上传身份证反面
				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();
				String fileKey2 = "";
				uploadUtil.setOnUploadProcessListener(DeliveryAddressActivity.this);  //设置监听器监听上传状态
				Map<String, String> params2 = new HashMap<String, String>();
				uploadUtil.uploadFile( backPicPath,fileKey2, "https://app.courier.example/id_image_back.ashx",params2);
				break;
			case 11:  //上传成功
				showShortToast("图片上传成功！");

				break;
			default:
				break;

			}

		};
	};

	/**
	 * Country spinner: 中国 shows the province and city spinners, and 海外 hides them.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if ("中国".equals(isChinaList.get(position))) {
			if (spProvince.getVisibility() == View.GONE) {
				spProvince.setVisibility(View.VISIBLE);
				spCity.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessage(0);

		} else if ("海外".equals(isChinaList.get(position))) {
			// With both hidden, getAllData skips the province, city, postcode-length and
			// mobile-format checks, because area is no longer 中国.
			spProvince.setVisibility(View.GONE);
			spCity.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 获取省份数据
	private List<String> getProvinceDatas(int country) {
		List<String> provinceList = null;
		if(country==0)
			provinceList=AddressConfig.getProvinceDatas();
		else{
			provinceList=AddressConfig.getUSA();
		}
		return provinceList;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Shows or hides the group of English address fields.
		if (isChecked) {
			ll_isUserEng.setVisibility(View.VISIBLE);
		} else {
			ll_isUserEng.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_to_select_face:
			final Intent intent1 =new Intent(DeliveryAddressActivity.this, SelectPicActivity.class);

			// Off Wi-Fi, the user must confirm data use before the picker opens; 取消 closes the
			// dialog and nothing else happens.
			if(!HttpUtils.isWifiDataEnable(DeliveryAddressActivity.this)){
				AlertDialog.Builder builder=new AlertDialog.Builder(DeliveryAddressActivity.this);
				builder.setTitle("提示");
				builder.setMessage("使用数据流量上传图片？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(intent1, TO_SELECT_FACE);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				builder.create().show();
			}else{
				startActivityForResult(intent1, TO_SELECT_FACE);
			}

			break;

		case R.id.click_to_select_face_look:
			showFace();
			break;

		case R.id.click_to_select_back:
			// Same flow as the front photo, but uses TO_SELECT_BACK so onActivityResult updates
			// the back image.
			final Intent intent2=new Intent(DeliveryAddressActivity.this, SelectPicActivity.class);

			if(!HttpUtils.isWifiDataEnable(DeliveryAddressActivity.this)){
				AlertDialog.Builder builder=new AlertDialog.Builder(DeliveryAddressActivity.this);
				builder.setTitle("提示");
				builder.setMessage("使用数据流量上传图片？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(intent2, TO_SELECT_BACK);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				builder.create().show();
			}else{
				startActivityForResult(intent2, TO_SELECT_BACK);
			}
			break;
		case R.id.click_to_select_back_look:
			showBack();
			break;
		//更新地址
		case R.id.addsave:
			// getAllData both checks the form and copies the values into the fields sent below;
			// nothing is sent if it returns false.
			if (getAllData() == true) {
				final ProgressDialog progress = new ProgressDialog(
						DeliveryAddressActivity.this);
				progress.setMessage("正在加载");
				progress.show();
				int addressId = (Integer) getIntent().getSerializableExtra("addressId");
				String url = "https://app.courier.example/addr_edit.ashx";
				RequestParams param = new RequestParams();
				param.put("session_id", SESSIONID);
				param.put("user_id", userId);
				param.put("company", company);
				param.put("name", name);
				param.put("area",area);
				param.put("state",state);
				param.put("city",city);
				param.put("addr",addr);
				param.put("zip_code",zip_code);
				param.put("tel",tel);
				param.put("mobi",mobi);
				param.put("id_num",id_num);
				// These are the names from the loaded address or from the latest successful
				// upload.
				param.put("id_image_front",fasePicName);
				param.put("id_image_back",backPicName);
				param.put("id", addressId);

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
				System.out.println(addressId);

				client.post(this, url, param, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						System.out.println("onFailure");
						progress.dismiss();
						showLongToast("修改地址失败！");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						System.out.println(arg0);
						System.out.println(arg1);
						System.out.println(arg2);
						try {
							System.out.println(new String(arg2, "UTF-8"));
							gson = new Gson();
							// The body is parsed as AddressAdd, and its success flag picks the
							// toast; the activity closes either way, unless parsing throws, in
							// which case it stays open.
							addadd = gson.fromJson(new String(arg2, "UTF-8"),
									AddressAdd.class);
							progress.dismiss();
							if (addadd.isSuccess()) {
								showLongToast("修改地址成功！");
							} else {
								showLongToast("修改地址失败！");
							}
							finish();
						} catch (Exception e) {// 返回的不是JSON
							e.printStackTrace();
							progress.dismiss();
							showLongToast("修改地址失败！");
						}
					}
				});
			}

			break;
		case R.id.topBack:
			finish();
			break;
			//删除地址信息
		case R.id.title_edit:
			// Asks for confirmation before deleting; 取消 does nothing.
			Dialog alertDialog = new AlertDialog.Builder(
					DeliveryAddressActivity.this)

			.setTitle("是否删除!").setMessage("您确定删除该条地址信息吗？")
					.setIcon(R.drawable.umeng_update_close_bg_tap)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							int id = (Integer) getIntent().getSerializableExtra("addressId");
							final String deleteDAS = String.format("https://app.courier.example/addr_del.ashx?session_id=%s&user_id=%s&id=%s", SESSIONID,userId,id);
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Blocking request, so it runs on a worker thread; the outcome
									// is sent to the handler as a code.
									String json = HttpUtils.postByHttpClient(DeliveryAddressActivity.this, deleteDAS);
									if (json != null && json.trim().startsWith("{")) {// 网络失败或返回的不是JSON时为删除失败
										gson = new Gson();
										del = gson.fromJson(json, AddressDEL.class);
										// success sends 5; otherwise msg "1" sends 6 (expired
										// login) and "2" sends 7 (address not found); any other
										// msg sends no message.
										if (del.success == true) {
											Message msg = Message.obtain();
											msg.what = 5;
											handler.sendMessage(msg);
										} else if ((del.getMsg() == "1") || "1".equals(del.getMsg())) {
											Message msg = Message.obtain();
											msg.what = 6;
											handler.sendMessage(msg);
										} else if (del.getMsg() == "2" || "2".equals(del.getMsg())) {
											Message msg = Message.obtain();
											msg.what = 7;
											handler.sendMessage(msg);
										}
									} else {
										Message msg = Message.obtain();
										msg.what = 4;
										handler.sendMessage(msg);
									}
								}
							}).start();
							// Closes the activity right away without waiting for the thread; the
							// toast appears later through the handler.
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			alertDialog.show();

			break;
		default:
			break;
		}
	}

	/**
	 * Loads the back thumbnail only after the user accepts using mobile data, then hides the
	 * warning row.
	 */
	public void showBack(){
		Dialog alertDialog = new AlertDialog.Builder(
				DeliveryAddressActivity.this)
		.setTitle("提示").setMessage("您使用的是数据流量，确定要加载？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				address_idcard_back.setVisibility(View.VISIBLE);
				String back=String.format("https://app.courier.example/Thumbnail/%s", backPicName);
				ImageLoader.getInstance().displayImage(back,address_idcard_back );

				click_to_select_back_waring.setVisibility(View.GONE);
			}
		})

		.setNegativeButton("取消", new DialogInterface.OnClickListener()  {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).create();
		alertDialog.show();
	}


	/**
	 * Same as showBack, for the front thumbnail and its warning row.
	 */
	public void showFace(){
		Dialog alertDialog = new AlertDialog.Builder(
				DeliveryAddressActivity.this)

		.setTitle("提示").setMessage("您使用的是数据流量，确定要加载？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				address_idcard_face.setVisibility(View.VISIBLE);
				String fase=String.format("https://app.courier.example/Thumbnail/%s", fasePicName);
				ImageLoader.getInstance().displayImage(fase,address_idcard_face );

				click_to_select_face_waring.setVisibility(View.GONE);

			}
		})

		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply is handled; the picker returns the file path in the photo_path
		// extra.
		if(resultCode==RESULT_OK && requestCode==TO_SELECT_FACE){
			try {

				//显示图片信息
				fasePicPath=data.getStringExtra("photo_path");

				// decodeFile returns null for an unreadable file, which leaves the preview blank.
				Bitmap bm= BitmapFactory.decodeFile(fasePicPath);

				address_idcard_face.setVisibility(View.VISIBLE);
				address_idcard_face.setImageBitmap(bm);

				//上传图片
				if(fasePicPath != null &&!"".equals(fasePicPath)){
					handler.sendEmptyMessage(8);
				}else{
					showShortToast("上传的文件路径出错");
				}
			} catch (Exception e) {
				showShortToast("上传的文件路径出错");
			}

		} else if(resultCode==RESULT_OK && requestCode==TO_SELECT_BACK){
			try {

				//显示图片信息
				backPicPath=data.getStringExtra("photo_path");

				Bitmap bm= BitmapFactory.decodeFile(backPicPath);
				address_idcard_back.setVisibility(View.VISIBLE);
				address_idcard_back.setImageBitmap(bm);
				//上传图片
				if(backPicPath != null &&!"".equals(backPicPath)){
					// Code 10 uploads to the back image endpoint.
					handler.sendEmptyMessage(10);
				}else{
					showShortToast("上传的文件路径出错");
				}
			} catch (Exception e) {
				showShortToast("上传的文件路径出错");
			}
		}  
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 验证数据是否正确
	@SuppressLint("ShowToast")
	private boolean getAllData() {

		company = etDeliveryCompany.getText().toString().trim();
		name = etReceiver.getText().toString().trim();
		area = spIsChina.getSelectedItem().toString().trim();
		state = spProvince.getSelectedItem().toString().trim();
		// The city is empty when the city spinner has no adapter or no selection.
		city = spCity.getSelectedItem() == null ? "" : spCity.getSelectedItem().toString().trim();
		addr = etDelivery_address.getText().toString().trim();
		zip_code = etPostcode.getText().toString().trim();
		tel = etTelephone.getText().toString().trim();
		mobi = etMobilephone.getText().toString().trim();
		id_num = etId_card_number.getText().toString().trim();

		boolean IsData = false;
		boolean china = "中国".equals(area);// 海外地址不选省市，也不用国内的邮编、手机号规则

		// The placeholder province and a missing city only block domestic addresses.
		if (china && "请选择省份".equals(state)) {
			showLongToast("请选择省份");
		} else if (china && "".equals(city)) {
			showLongToast("请选择城市！");
		} else if ("".equals(name) || name == null) {
			showLongToast("请填写收货人！");
			etReceiver.requestFocus();
		} else if (name.length() > 50) {
			showLongToast("收货人信息过长！");
			etReceiver.requestFocus();
		} else if ("".equals(zip_code) || zip_code == null) {
			showLongToast("请填写邮编！");
			etPostcode.requestFocus();
		} else if (china && zip_code.length() != 6) {
			showLongToast("邮编格式不正确！");
			etPostcode.requestFocus();
		} else if ("".equals(addr) || addr == null) {
			showLongToast("请填写收货地址！");
			etDelivery_address.requestFocus();
		} else if (addr.length() > 50) {
			showLongToast("收货地址信息过长！");
			etDelivery_address.requestFocus();
		} else if ("".equals(mobi) || mobi == null || china && mobi.length() != 11) {
			showLongToast("请填写正确的手机号！");
			etMobilephone.requestFocus();
		} else if (china && !StringUtil.isMobile(mobi)) {
			showLongToast("手机号格式有误！");
			etMobilephone.requestFocus();
		} else if ("".equals(id_num) || id_num == null) {
			showLongToast("请填写身份证！");
			etId_card_number.requestFocus();
		} else if (!StringUtil.isUser_Id(id_num)) {
			showLongToast("身份证格式错误！");
			etId_card_number.requestFocus();
		} else if("".equals(fasePicName)){
			showLongToast("身份证正面照片不能为空");
		}else if("".equals(backPicName)){
			showLongToast("身份证反面照片不能为空");
		}else {
			IsData = true;
		}

		return IsData;
	}

	/**
	 * Upload size and progress are not shown; only the dialog from the handler is visible.
	 */
	@Override
	public void initUpload(int fileSize) {
	}


	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void onUploadDone(int responseCode, String message) { //message为上传接口返回的JSON，包含图片名称
		// Closes the dialog shown by handler code 8 or 10, whichever upload just finished.
		progressDialog.dismiss();

		try {
			JSONObject obj = new JSONObject(message);
			// Concatenating with a string turns the JSON value into a String.
			String file_name = obj.get("file_name") + "".trim();
			String msg = obj.get("msg") + "".trim(); //示例：0
			// i is the index of the first dot; the check below uses the text from the character
			// before it to the end. Example: "123f.jpg" gives i = 4 and substring(3) = "f.jpg".
			int i = file_name.indexOf(".");
			// 根据扩展名前的字符区分正面(f)和反面(b)
			if(file_name.substring(i-1).contains("f")&&("0").equals(msg)){
				fasePicName=file_name;
				handler.sendEmptyMessage(UPLOAD_FILE_DONE);
			}
			// Checked on its own, not as an else, so a name that matches both letters updates both
			// sides.
			if(file_name.substring(i-1).contains("b")&&("0").equals(msg)){
				backPicName=file_name;
				handler.sendEmptyMessage(11);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
