/*
 * Shows one news entry, passed in by NewsActivity as a serialized NewsInfo under the "new" extra,
 * filling the id, title, content and date text views. The content has its "<br/>" tags turned into
 * line breaks.
 */
package com.meltaza;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltaza.entity.NewsInfo;

/**
 * 新闻详细页面
 *
 */
public class NewsItemActivity extends BaseActivity implements View.OnClickListener {
	private TextView pageTitle;
	private Button back;
	private TextView id, title, content, date;
	Gson gson;

	NewsInfo news = new NewsInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_item_layout);
		pageTitle = (TextView) findViewById(R.id.contentTitle);
		pageTitle.setText("新闻详情 ");
		id = (TextView) findViewById(R.id.news_item_id);
		title = (TextView) findViewById(R.id.news_item_title);
		content = (TextView) findViewById(R.id.news_item_content);
		date = (TextView) findViewById(R.id.news_item_date);
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		// The key "new" matches the one NewsActivity passes to IntentUtil.start_activity_obj.
		news = (NewsInfo) getIntent().getSerializableExtra("new");
		System.out.println(news+"news");
		System.out.println(news.getId()+"idididi");
		id.setText(news.getId()+"");
		title.setText(news.getTitle()+"");
		String contents = news.getContent().trim();
		// Either branch makes the text begin on a new line: "<br/>a<br/>b" becomes "\na\nb", and
		// "a<br/>b" gets a leading newline to give the same "\na\nb".
		if (contents.startsWith("<br/>")) {
			content.setText(contents.replace("<br/>", "\n")+"");
		}else {
			content.setText("\n"+contents.replace("<br/>", "\n")+"");
		}
		date.setText(news.getDate()+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:
			finish();
			break;
		}
	}

}
