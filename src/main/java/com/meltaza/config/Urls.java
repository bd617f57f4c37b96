/*
 * Collects the server endpoints as format templates, each built by appending a handler path and
 * query to BASIC_URL. Each %s slot is filled positionally, so arguments must come in the order the
 * query lists them. For example, String.format(WAYBILL_URL, "s1", "u1") gives BASIC_URL plus
 * "recent_thds.ashx?session_id=s1&user_id=u1". Most templates carry session_id and user_id, though
 * not always as the first two slots: DF_URL puts depot and ex_name between them. String.format
 * inserts values verbatim without URL-encoding, so a value containing & or = changes the query
 * unless it is encoded first.
 */
package com.meltaza.config;

/*
 * 常量类
 */
public class Urls {
	/**
	 * sessionid
	 */
	public static String SESSION_ID = "session_id";
	/**
	 * SESSION_ID and USER_ID are mutable statics, unlike the final templates. Their values match
	 * the session_id and user_id parameter names used in the queries below.
	 */
	public static String USER_ID = "user_id";

	/**
	 * 服务器URL
	 */
	public static final String BASIC_URL = "https://app.parcel-service.example/";
	/**
	 * 登陆
	 */
	public static final String LOGIN_URL = BASIC_URL
			+ "login.ashx?user_id=%s&pwd=%s";
	
	/**
	 * 获取客户信息
	 */
	public static final String UsersInfo_URL = BASIC_URL
			+ "user_info.ashx?session_id=%s&user_id=%s";
	/**
	 * 运单
	 */
	public static final String WAYBILL_URL = BASIC_URL
			+ "recent_thds.ashx?session_id=%s&user_id=%s";
	/**
	 * 注册
	 */
	public static final String REG_URL = BASIC_URL
			+ "reg.ashx?user_id=%s&pwd=%s&email=%s&phone=%s&qq=%s&rec_id=%s";
	
	/**
	 * 获取平台新闻
	 */
	public static final String NEWS_URL = BASIC_URL
			+ "news.ashx?news_id=%s&page_num=%s&news_num=%s";
	/**
	 * 新闻公告
	 */
	public static final String INFORMATION_URL = BASIC_URL
			+ "notice.ashx?session_id=%s&user_id=%s";
	
	/**
	 * 获取包裹详细
	 */
	public static final String DEPOT_URL = BASIC_URL
			+ "depot_info.ashx?session_id=%s&user_id=%s&ex_num=%s&state=%s&page_num=%s&depot_num=%s";
	
	/**
	 * 删除包裹
	 */
	public static final String DEPOT_DEL_URL = BASIC_URL
			+ "depot_del.ashx?session_id=%s&user_id=%s&id=%s";
	
	/**
	 * 保存新的用户信息
	 */
	public static final String UsersInfoSave_URL = BASIC_URL
			+ "user_edit.ashx?session_id=%s&user_id=%s&user_name=%s&user_sex=%s&user_code=%s&user_area=%s&user_province=%s&user_city=%s&user_addr=%s&user_id_card=%s&user_mobile=%s&user_tel=%s&user_qq=%s&user_msn=%s&user_wangwang=%s&user_remark=%s";

	/**
	 * 申报
	 */
	public static final String DF_URL = BASIC_URL
			+ "forcast.ashx?session_id=%s&depot=%s&ex_name=%s&user_id=%s&ex_num=%s&content=%s&remark=%s&insure=%s";
	
	
	/**
	 * 获取收货地址
	 */
	public static final String ADDR_INFO_URL = BASIC_URL
			+ "addr_info.ashx?session_id=%s&user_id=%s&id=%s";
	
	/**
	 * 获取省市
	 */
	public static final String ADDRESS_CITY_URL = BASIC_URL
			+ "addr_city.ashx?session_id=%s&user_id=%s&province=%s";
	
	/**
	 * 获取城市
	 */
	public static final String CITY_URL = BASIC_URL
			+ "addr_city_info.ashx?session_id=%s&user_id=%s&province=%s";
	
	/**
	 * 添加收货地址
	 */
	public static final String ADDR_ADD_URL = BASIC_URL
			+ "addr_add.ashx?session_id=%s&user_id=%s&company=%s&name=%s&area=%s&state=%s&city=%s&addr=%s&zip_code=%s&tel=%s&mobi=%s&id_num=%s&id_image_front=%s&id_image_back=%s";
	
	/**
	 * 删除收货地址
	 */
	public static final String ADDR_DELETE_URL = BASIC_URL
			+ "addr_del.ashx?session_id=%s&user_id=%s&id=%s";
	
	/**
	 * 编辑收货地址
	 */
	public static final String ADDR_EDIT_URL = BASIC_URL
			+ "addr_edit.ashx?session_id=%s&user_id=%s&company=%s&name=%s&area=%s&state=%s&city=%s&addr=%s&zip_code=%s&tel=%s&mobi=%s&id_num=%s&id_image_front=%s&id_image_back=%s&id=%s";
	
	/**
	 * 获取收货口岸
	 */
	public static final String PORT_URL = BASIC_URL
			+ "port_info.ashx?session_id=%s&user_id=%s";
	
	/**
	 * 货物状态
	 */
	public static final String STATE_INFO = BASIC_URL
			+ "state_info.ashx?session_id=%s&user_id=%s&thd_num=%s";
	
	/**
	 * ID_FACE and ID_BACK have no query and take no format arguments, so they can be used as they
	 * are.
	 */
	public static final String ID_FACE = BASIC_URL
			+ "id_image_front.ashx";
	public static final String ID_BACK = BASIC_URL
			+ "id_image_back.ashx";
	/**
	 * Takes one argument, appended as the path under Thumbnail/; for example, formatting with
	 * "a.jpg" yields BASIC_URL plus "Thumbnail/a.jpg". ID_IMG_BACK uses the identical template.
	 */
	public static final String ID_IMG_FACE = BASIC_URL
			+ "Thumbnail/%s";
	public static final String ID_IMG_BACK = BASIC_URL
			+ "Thumbnail/%s";
	
	/**
	 * 获取订单备注列表
	 */
	public static final String ORDER_REMARK_LIST = BASIC_URL
			+ "leave_info.ashx?session_id=%s&user_id=%s&order_num=%s";
	/**
	 * 历史订单
	 */
	public static final String ORDER_OLD_LIST = BASIC_URL
			+ "order_list.ashx?session_id=%s&user_id=%s&page_num=%s&order_num=%s&state=%s";
	/**
	 * 当前订单
	 */
	public static final String ORDER_CURRENT_LIST = BASIC_URL
			+ "order_current.ashx?session_id=%s&user_id=%s&page_num=%s&order_num=%s";	
	
	/**
	 * 留言
	 */
	public static final String LEAVE_POST = BASIC_URL
			+ "leave_post.ashx";
	
	/**
	 * 订单提交
	 */
	public static final String ORDER_SUBMINT = BASIC_URL
			+ "order_submit.ashx";
	
	/**
	 * 订单提交
	 */
	public static final String NEW_ORDER_SUBMINT = BASIC_URL
			+ "order_submit.ashx";
	
	/**
	 * 订单取消
	 */
	public static final String ORDER_CANCEL = BASIC_URL
			+ "order_cancel.ashx?session_id=%s&user_id=%s&order_num=%s";
	
	/**
	 * 批量获取包裹信息
	 */
	public static final String ORDER_NUM_LIST = BASIC_URL
			+ "depot_info_batch.ashx?session_id=%s&user_id=%s&ex_num=%s";	
	
	/**
	 * 订单详情
	 */
	public static final String ORDER_INFO = BASIC_URL
			+ "order_info.ashx?session_id=%s&user_id=%s&order_num=%s";	

	
	/**
	 * 客户端注册id
	 */
	public static final String REGCLIENTID = BASIC_URL
			+ "reg_client_id.ashx?session_id=%s&user_id=%s&client_id=%s";

	/**
	 * This is an absolute plain-http address not derived from BASIC_URL, so changing BASIC_URL
	 * leaves it unchanged; it takes no format arguments.
	 */
	public static final String EMBARGOWARRING = "http://www.parcel-service.example/CostShow/AIntro.aspx";

}
