/*
 * Reuses the comment screen unchanged, changing only its title and the service call that submits
 * the text.
 */
package com.rentador;

import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;

/**
 * 举报 "qrcode" 条码的商品：与发表评论同一个界面，提交到举报接口
 */
public class TipoffActivity extends CommentActivity {

	@Override
	String titleText() {
		return "举报";
	}

	@Override
	void send(User user, String content, BaseCallBack callBack) {
		// Unlike the comment call, this passes the user id as an int, puts qrcode first, and sends
		// no timestamp.
		service.submitTipoff(qrcode, user.getUserId(), content, address, files, callBack);
	}
}
