/*
 * Sends one request described by HttpRequestParams and turns the reply into the value the caller
 * expects. requestServer resolves the endpoint address and builds either a GET with a query string
 * or a POST with a form or multipart body. It runs the request on a fresh DefaultHttpClient and
 * returns the body text of a 200 reply. request calls requestServer, then picks a parser by
 * endpoint: the mixed-content page is wrapped in a body tag, and the location lookup yields one
 * address string. Every other endpoint is parsed as JSON into a map holding a User, flat result
 * fields or a paged item list.
 */
package com.rentador.http;

import android.util.Log;

import com.rentador.pojo.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class RentadorHttpClient {

	/**
	 * Throws whatever requestServer throws. A reply that is not a JSON object fails with a
	 * JSONException for every endpoint except ALL_MIX_CONTENT, and an endpoint matched by no case
	 * below returns null.
	 */
	public Object request(HttpRequestParams paramsGet) throws Exception {
		String strresult = requestServer(paramsGet);
		HttpInterface interfaceType = paramsGet.getWbinterface();
		JSONObject objJson = null;
		Object result = null;
		Log.e("LWHttpClient", "json=" + strresult);
		// The mixed-content reply is HTML rather than JSON, so it skips parsing and is wrapped in
		// a body element with a fixed grey background.
		if (interfaceType == HttpInterface.ALL_MIX_CONTENT) {
			result = "<body style=\"background-color:#f0f0f0\">" + strresult
					+ "</body>";
		} else {
			objJson = new JSONObject(strresult);
			// Takes formatted_address from the first entry of results. A missing results key or a
			// parse error is caught, and an empty array also leaves the fallback text. A first
			// entry without formatted_address yields an empty string.
			if (interfaceType == HttpInterface.SLEF_LOCATION) {
				String jsonAddress = "未能查询到";
				try {
					JSONArray array = objJson.getJSONArray("results");
					if (array.length() > 0) {
						JSONObject data = array.getJSONObject(0);
						jsonAddress = data.optString("formatted_address");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = jsonAddress;
			} else

				switch (interfaceType) {
				case LOGIN:
					// Builds a User from the top-level reply fields. The opt getters turn missing
					// fields into empty strings or 0, so a failed login still yields a User.
					// Callers must check the result flag, which is false when success is absent.
					Map<String, Object> loginmap = new HashMap<String, Object>();
					Boolean success = objJson.optBoolean("success");
					String birthday = objJson.optString("birthday");
					String opsex = objJson.optString("sex");
					int userId = objJson.optInt("userId");
					int userLevel = objJson.optInt("userLevel");
					String userName = objJson.optString("userName");
					String photoUrl = objJson.optString("photoUrl");
					String tel = objJson.optString("phone");
					User user = new User();
					user.setBirthday(birthday);
					user.setSex(opsex);
					user.setUserId(userId);
					user.setUserLevel(userLevel);
					user.setUserName(userName);
					user.setPhone(tel);
					user.setPhotoUrl(photoUrl);
					loginmap.put("user", user);
					loginmap.put("result", success);
					result = loginmap;
					break;
				// Paged list: each dataList entry becomes a map with the same key names, and the
				// page counters sit beside the items. If dataList is absent, optJSONArray returns
				// null and the loop throws a NullPointerException out of request.
				case COMMENT_QUERY:
					Map<String, Object> commentQueryMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> commentitems = new ArrayList<HashMap<String, Object>>();
					JSONArray commentdataList = objJson.optJSONArray("dataList");
					for (int i = 0; i < commentdataList.length(); i++) {
						JSONObject item = commentdataList.getJSONObject(i);
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("discussTime", item.optString("discussTime"));
						hashMap.put("eCode", item.optString("eCode"));
						hashMap.put("userName", item.optString("userName"));
						hashMap.put("scanContent", item.optString("scanContent"));
						hashMap.put("discussContent", item.optString("discussContent"));
						hashMap.put("photoUrl", item.optString("photoUrl"));
						hashMap.put("address", item.optString("address"));
						commentitems.add(hashMap);
					}
					// Missing page counters read as 0.
					commentQueryMap.put("pageCount", objJson.optInt("pageCount"));
					commentQueryMap.put("count", objJson.optInt("count"));
					commentQueryMap.put("pageSize", objJson.optInt("pageSize"));
					commentQueryMap.put("pageNum", objJson.optInt("pageNum"));
					commentQueryMap.put("items", commentitems);
					result = commentQueryMap;
					break;
				// Same paged shape as the comment query. The scan text is read from the key
				// scanCotent but stored under scanContent, so readers of the map use scanContent.
				case TIPOFF_QUERY:
					Map<String, Object> tipoffQueryMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
					JSONArray dataList = objJson.optJSONArray("dataList");
					for (int i = 0; i < dataList.length(); i++) {
						JSONObject item = dataList.getJSONObject(i);
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("reportTime", item.optString("reportTime"));
						hashMap.put("reportAddress", item.optString("reportAddress"));
						hashMap.put("ecode", item.optString("ecode"));
						hashMap.put("scanContent", item.optString("scanCotent"));
						hashMap.put("reportContent", item.optString("reportContent"));
						hashMap.put("photoUrl", item.optString("photoUrl"));
						hashMap.put("address", item.optString("address"));
						items.add(hashMap);
					}
					tipoffQueryMap.put("pageCount", objJson.optInt("pageCount"));
					tipoffQueryMap.put("count", objJson.optInt("count"));
					tipoffQueryMap.put("pageSize", objJson.optInt("pageSize"));
					tipoffQueryMap.put("pageNum", objJson.optInt("pageNum"));
					tipoffQueryMap.put("items", items);
					result = tipoffQueryMap;
					break;
				// Scan history uses the same paged shape with four string fields per entry.
				case MY_QRCODE_HISTORY_QUERY:
					Map<String, Object> qrcodeQueryMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> qrcodeitems = new ArrayList<HashMap<String, Object>>();
					JSONArray qrcodedataList = objJson.optJSONArray("dataList");
					for (int i = 0; i < qrcodedataList.length(); i++) {
						JSONObject item = qrcodedataList.getJSONObject(i);
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("scanContent", item.optString("scanContent"));
						hashMap.put("scanTime", item.optString("scanTime"));
						hashMap.put("scanAddress", item.optString("scanAddress"));
						hashMap.put("dimensionImage", item.optString("dimensionImage"));
						qrcodeitems.add(hashMap);
					}
					qrcodeQueryMap.put("pageCount", objJson.optInt("pageCount"));
					qrcodeQueryMap.put("count", objJson.optInt("count"));
					qrcodeQueryMap.put("pageSize", objJson.optInt("pageSize"));
					qrcodeQueryMap.put("pageNum", objJson.optInt("pageNum"));
					qrcodeQueryMap.put("items", qrcodeitems);
					result = qrcodeQueryMap;
					break;
				// Registration gives the success flag as result, the new userId (0 when absent)
				// and the server's errorMessage (empty when absent).
				case REGISTER:
					Map<String, Object> registerMap = new HashMap<String, Object>();
					registerMap.put("result", objJson.optBoolean("success"));
					registerMap.put("userId", objJson.optInt("userId"));
					registerMap.put("errorMessage", objJson.optString("errorMessage"));
					result = registerMap;
					break;
				// Feedback, report, comment and barcode submissions all reduce the reply to
				// errorCode and errorMessage, and a missing errorCode reads as 0.
				case FEEDBACK:
					Map<String, Object> feedBackMap = new HashMap<String, Object>();
					feedBackMap.put("errorCode", objJson.optInt("errorCode"));
					feedBackMap.put("errorMessage", objJson.optString("errorMessage"));
					result = feedBackMap;
					break;
				case TIPOFF:
					Map<String, Object> tipoffMap = new HashMap<String, Object>();
					tipoffMap.put("errorCode", objJson.optInt("errorCode"));
					tipoffMap.put("errorMessage", objJson.optString("errorMessage"));
					result = tipoffMap;
					break;
				// Report feedback reads scanCotent, as the report query does, and stores it under
				// scanContent.
				case ITPOFF_BACK:
					Map<String, Object> tipoffBackQueryMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> tipoffBackQueryMapItems = new ArrayList<HashMap<String, Object>>();
					JSONArray tipoffBackDataList = objJson.optJSONArray("dataList");
					for (int i = 0; i < tipoffBackDataList.length(); i++) {
						JSONObject item = tipoffBackDataList.getJSONObject(i);
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("reportContent", item.optString("reportContent"));
						hashMap.put("reportTime", item.optString("reportTime"));
						hashMap.put("feedback", item.optString("feedback"));
						hashMap.put("photoUrl", item.optString("photoUrl"));
						hashMap.put("scanContent", item.optString("scanCotent"));
						hashMap.put("reportAddress", item.optString("reportAddress"));
						tipoffBackQueryMapItems.add(hashMap);
					}
					tipoffBackQueryMap.put("pageCount", objJson.optInt("pageCount"));
					tipoffBackQueryMap.put("count", objJson.optInt("count"));
					tipoffBackQueryMap.put("pageSize", objJson.optInt("pageSize"));
					tipoffBackQueryMap.put("pageNum", objJson.optInt("pageNum"));
					tipoffBackQueryMap.put("items", tipoffBackQueryMapItems);
					result = tipoffBackQueryMap;
					break;
				case COMMENT:
					Map<String, Object> commentMap = new HashMap<String, Object>();
					commentMap.put("errorCode", objJson.optInt("errorCode"));
					commentMap.put("errorMessage", objJson.optString("errorMessage"));
					result = commentMap;
					break;
				// News entries keep fileId, readLevel and newsType as Integer values and store the
				// other fields as strings.
				case OFFICIAL_NEWS:
					Map<String, Object> newsQueryMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> newsitems = new ArrayList<HashMap<String, Object>>();
					JSONArray newsdataList = objJson.optJSONArray("dataList");
					for (int i = 0; i < newsdataList.length(); i++) {
						JSONObject item = newsdataList.getJSONObject(i);
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("content", item.optString("content"));
						hashMap.put("fileId", item.optInt("fileId"));
						hashMap.put("title", item.optString("title"));
						hashMap.put("imageUrl", item.optString("imageUrl"));
						hashMap.put("readLevel", item.optInt("readLevel"));
						hashMap.put("saveDate", item.optString("saveDate"));
						hashMap.put("newsType", item.optInt("newsType"));
						newsitems.add(hashMap);
					}
					newsQueryMap.put("pageCount", objJson.optInt("pageCount"));
					newsQueryMap.put("count", objJson.optInt("count"));
					newsQueryMap.put("pageSize", objJson.optInt("pageSize"));
					newsQueryMap.put("pageNum", objJson.optInt("pageNum"));
					newsQueryMap.put("items", newsitems);
					result = newsQueryMap;
					break;
				// Same mapping as COMMENT_QUERY, applied to the all-comments endpoint.
				case ALL_COMMENTS:
					Map<String, Object> allCommentsQueryMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> allCommentsitems = new ArrayList<HashMap<String, Object>>();
					JSONArray allCommentsdataList = objJson.optJSONArray("dataList");
					for (int i = 0; i < allCommentsdataList.length(); i++) {
						JSONObject item = allCommentsdataList.getJSONObject(i);
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("discussTime", item.optString("discussTime"));
						hashMap.put("eCode", item.optString("eCode"));
						hashMap.put("userName", item.optString("userName"));
						hashMap.put("scanContent", item.optString("scanContent"));
						hashMap.put("discussContent", item.optString("discussContent"));
						hashMap.put("photoUrl", item.optString("photoUrl"));
						hashMap.put("address", item.optString("address"));
						allCommentsitems.add(hashMap);
					}
					allCommentsQueryMap.put("pageCount", objJson.optInt("pageCount"));
					allCommentsQueryMap.put("count", objJson.optInt("count"));
					allCommentsQueryMap.put("pageSize", objJson.optInt("pageSize"));
					allCommentsQueryMap.put("pageNum", objJson.optInt("pageNum"));
					allCommentsQueryMap.put("items", allCommentsitems);
					result = allCommentsQueryMap;
					break;
				case ALL_MIX_CONTENT:
					result = strresult;
					break;
				case QRCODE_SUBMIT:
					Map<String, Object> qrcodSubmiteMap = new HashMap<String, Object>();
					qrcodSubmiteMap.put("errorCode", objJson.optInt("errorCode"));
					qrcodSubmiteMap.put("errorMessage", objJson.optString("errorMessage"));
					result = qrcodSubmiteMap;
					break;
				// The barcode lookup reply is one flat object. price comes from optDouble, which
				// gives NaN when the field is missing or not numeric, and a missing sort_id gives
				// 0.
				case QRSEARCH:
					Map<String, Object> qrcodeMap = new HashMap<String, Object>();
					qrcodeMap.put("ean", objJson.optString("ean"));
					qrcodeMap.put("name", objJson.optString("name"));
					qrcodeMap.put("titleSrc", objJson.optString("titleSrc"));
					qrcodeMap.put("guobie", objJson.optString("guobie"));
					qrcodeMap.put("price", objJson.optDouble("price"));
					qrcodeMap.put("supplier", objJson.optString("supplier"));
					qrcodeMap.put("sort_id", objJson.optInt("sort_id"));
					qrcodeMap.put("faccode", objJson.optString("faccode"));
					qrcodeMap.put("fac_name", objJson.optString("fac_name"));
					qrcodeMap.put("fac_status", objJson.optString("fac_status"));
					result = qrcodeMap;
					break;

				default:
					break;
				}
		}
		return result;
	}

	/**
	 * Returns the body of a 200 reply as text and throws IOException for any other status, so
	 * callers never receive error bodies.
	 */
	public String requestServer(HttpRequestParams pramaGet)
			throws IOException {
		String json = null;
		HttpClient client;
		HttpResponse response;
		HttpUriRequest request = null;
		String addressHost = pramaGet.getFormatFace();
		if (!addressHost.startsWith("http://"))
			addressHost = HttpConfig.HOST + addressHost;
		// A new client is created for every call, so no cookies or pooled connections carry over
		// between requests.
		client = new DefaultHttpClient();
		if (pramaGet.getRequestType() == HttpMethod.GET) {
			// 拼接http请求参数
			StringBuilder httpParams = new StringBuilder(addressHost);
			// Adds ? before the first parameter when the address has none, and & before each later
			// one. Only values are URL-encoded as UTF-8, and names are appended as given. For
			// example, the news path with pageNum=2 becomes
			// HOST/interface.do?method=news&pageNum=2, and a value a b is sent as a+b.
			for (NameValuePair me : pramaGet.getParams()) {
				String key = me.getName();
				String value = me.getValue();
				httpParams.append((httpParams.indexOf("?") < 0 ? "?" : "&") + key + "=" + URLEncoder.encode(value, "UTF-8"));
			}
			addressHost = httpParams.toString();
			request = new HttpGet(addressHost);
		}
		Log.e("LWHttpClient", addressHost);

		if (pramaGet.getRequestType() == HttpMethod.POST) {
			request = new HttpPost(addressHost);
			// 判断时候有上传文件
			TreeMap<String, File> upload_files = pramaGet.getFiles();
			// With at least one file, the body is multipart. It holds one file part per entry in
			// the TreeMap's key order, then one UTF-8 text part per parameter, and null values are
			// sent as empty text.
			if (upload_files != null && upload_files.size() > 0) {
				MultipartEntity multipartEntity = new MultipartEntity();
				// 文件参数
				for (Map.Entry<String, File> me : upload_files.entrySet()) {
					String file_name = me.getKey();
					File file = me.getValue();
					multipartEntity.addPart(file_name, new FileBody(file));
				}
				List<NameValuePair> params = pramaGet.getParams();
				for (NameValuePair me : params) {
					String name = me.getName();
					String value = me.getValue();
					multipartEntity
							.addPart(name, new StringBody(value == null ? "" : value, Charset
									.forName("UTF-8")));
					Log.v("LWHttpClient", "param " + name);
				}
				((HttpPost) request).setEntity(multipartEntity);
			} else {
				// Without files, the parameters go out as a UTF-8 URL-encoded form, and only
				// parameter names are logged, not their values.
				List<NameValuePair> newparam = pramaGet.getParams();
				for (NameValuePair me : newparam) {
					String name = me.getName();
					Log.v("LWHttpClient", "param " + name);
				}
				UrlEncodedFormEntity paramEntity = new UrlEncodedFormEntity(
						newparam, "UTF-8");
				((HttpPost) request).setEntity(paramEntity);
			}
		}

		// Logs the time execute took in milliseconds. A SocketException is rethrown unchanged, and
		// other IOExceptions propagate as declared.
		try {
			long startTime = System.currentTimeMillis();
			response = client.execute(request);
			long endTime = System.currentTimeMillis();
			Log.v("Time:", endTime - startTime + "ms");

		} catch (SocketException e) {

			throw e;
		}

		// Any status other than 200, including other 2xx codes, ends in an IOException with a
		// message such as HTTP 404.
		int code = response.getStatusLine().getStatusCode();
		// 里面表示服务器状态码正确
		if (code == 200) {

			// Reads the whole body into memory in 8 KB chunks, then decodes it with the platform
			// default charset, because no charset is passed to the String constructor.
			InputStream is = response.getEntity().getContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[8192];
			int len;
			while ((len = is.read(buff)) != -1)
				bos.write(buff, 0, len);
			json = new String(bos.toByteArray());
			is.close();
			bos.close();
		} else {
			Log.e("HttpRequest", "code=" + code);
			Log.e("HttpRequest", "json=" + json);
			throw new IOException("HTTP " + code);
		}
		return json;
	}

}
