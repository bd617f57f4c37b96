/*
 * Prints one character picked by index from a fixed order-submission URL.
 */
package com.meltaza.test;

public class StrTest {

	public static void main(String[] args) {
		String str = "http://app.shp.example/order_submit.ashx?session_id=SESSION_ID_PLACEHOLDER&user_id=demo_user&name=asdf&num=1&price=1&tax=0.1&class=食品,饮料类&unit=1&brand=asdf&value=1.00&insure=0.13&ex_num=1326454542245465467#1z104af5a696629813&weight=7.048&qudao=A&coupon=&free_service=2#2&cost_service=0#0#0&poins=200&fandian=12&addr=60230&tax_sum=0.0&fx_num=0&remark=";
		// Indexing is zero-based, so 27 picks the second "r" of "order" in the path.
		System.out.println(str.charAt(27));
	}
}
