package com.meltaza.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

/**
 * 把物流状态文字中的http://链接变为可点击，点击后用浏览器打开
 */
public class MxgsaTagHandler implements Html.TagHandler {

	private Context context;
	private String source;

	public MxgsaTagHandler(Context context, String source) {
		this.context = context;
		this.source = source;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		// 标签结束时，在已生成的文字中找出链接
		if (opening) {
			return;
		}
		// A URL ends at whitespace, an angle bracket, a double quote or the listed full-width
		// punctuation.
		Matcher m = Pattern.compile("http://[^\\s<>\"，。；）]+").matcher(source);
		while (m.find()) {
			final String url = m.group();
			// Only the first match in the output gets a link. A range that already has a span is
			// skipped, so repeated closing tags do not stack spans.
			int start = output.toString().indexOf(url);
			if (start < 0
					|| output.getSpans(start, start + url.length(),
							ClickableSpan.class).length > 0) {
				continue;
			}
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				}
			}, start, start + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
