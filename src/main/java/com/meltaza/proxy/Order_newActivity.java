package com.meltaza.proxy;

import com.meltaza.BaseActivity;

/**
 * 旧包裹中的订单详情界面
 */
public class Order_newActivity extends BaseActivity {
}
