/*
 * Runs one HTTP exchange synchronously through the Apache HttpClient and reports each stage to
 * listeners through an Android Handler. A caller fills request (method, url, params, files,
 * headers, byte range), can set timeout, listeners and inMemory, then calls deal. deal builds the
 * request through createHttpRequest and buildPostBody, executes it, and fills response with the
 * status, merged headers, length, charset and body. Each stage is posted as a Message to
 * receiveDataHandler, which calls the listeners on the looper of the thread that created the task.
 * Upload progress comes from ProgressOutHttpEntity, which wraps multipart bodies.
 */
package com.pelviren.honeyant.HAHttpRequest;

import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem.ProgressListener;

import com.belrovio.util.DLog;
import com.belrovio.util.FileUtil;
import com.belrovio.util.StringUtils;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.pelviren.HoneyAntExt.HAUtil.HAURLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.conn.ConnectionReleaseTrigger;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * http request model
 */
public class HAHttpTask {
	/**
	 * Values for request.method. createHttpRequest maps each one to the matching Apache request
	 * class; any other value creates no request.
	 */
	public static final int HttpMethodGet = 0;
	public static final int HttpMethodPost = 1;
	public static final int HttpMethodOptions = 2;
	public static final int HttpMethodHead = 3;
	public static final int HttpMethodDelete = 4;
	public static final int HttpMethodPut = 5;
	public static final int HttpMethodTrace = 6;

	/**
	 * Distinct powers of two, so they can be tested or combined as bit flags.
	 */
	public static final int HttpTaskStatusAdded = 1;
	public static final int HttpTaskStatusStarted = 2;
	public static final int HttpTaskStatusSucceeded = 4;
	public static final int HttpTaskStatusFailed = 8;
	public static final int HttpTaskStatusCanceled = 16;

	/**
	 * Message.what codes for receiveDataHandler. Each notify method posts one of them with its
	 * payload in obj.
	 */
	public static final int RECEIVE_DATA = 3;
	public static final int SEND_PROGRESS = 4;
	public static final int RECEIVE_PROGRESS = 5;
	private static final int RECEIVE_HEADERS = 1;
	private static final int RECEIVE_CONTENTLENGTH = 2;
	/**
	 * Shared counter that gives each new task the next index, starting at 1.
	 */
	private static int sTaskIndex = 0;

	private HttpRequestBase httpRequest;
	public HAHttpTaskProgressListener progressListner;
	public HAHttpTaskRequestListener requestListner;
	public int index;
	public int status;
	public Object userInfo;
	public String flag;
	public HAHttpTaskRequest request = new HAHttpTaskRequest();
	public HAHttpTaskResponse response = new HAHttpTaskResponse();
	public Object canceler;
	/**
	 * Milliseconds. When positive, it replaces the default passed to deal for both the connect
	 * timeout and the read timeout.
	 */
	public int timeout;
	private ArrayList<HAHttpTaskPrePlugin> prePlugins = new ArrayList<HAHttpTaskPrePlugin>();
	private ArrayList<HAHttpTaskPostPlugin> postPlugins = new ArrayList<HAHttpTaskPostPlugin>();
	/**
	 * When true, the body is collected in memory. When false, it is streamed to a temporary file
	 * and read back once the download ends.
	 */
	private boolean inMemory = true;

	public boolean isInMemory() {
		return inMemory;
	}

	public void setInMemory(boolean inMemory) {
		this.inMemory = inMemory;
	}



	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs the task. Listener callbacks run there later, not inside deal. When
	 * requestListner is null, every message is ignored, progress messages included.
	 */
	private Handler receiveDataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message) {
			if (requestListner == null)
				return;
			switch (message.what) {
			case RECEIVE_HEADERS:
				requestListner.onReceiveResponseHeaders(HAHttpTask.this,
						(HashMap<String, String>) message.obj);
				break;
			case RECEIVE_CONTENTLENGTH:
				requestListner.onReceiveContentLength(HAHttpTask.this,
						(Long) message.obj);
				break;
			case RECEIVE_DATA:
				requestListner.onReceiveData(HAHttpTask.this,
						(byte[]) message.obj);
				break;
			case SEND_PROGRESS:
				progressListner.onSendBytes(HAHttpTask.this, (Long) message.obj);
				break;
			case RECEIVE_PROGRESS:
				progressListner.onReceiveBytes(HAHttpTask.this,
						(Long) message.obj);
				break;
			}
		}
	};

	public HAHttpTask() {
		// Takes the next value of the shared counter. equals compares only this number, and it
		// also appears in the temporary file name.
		index = ++sTaskIndex;
		request = new HAHttpTaskRequest();
		response = new HAHttpTaskResponse();
	}

	public boolean equals(HAHttpTask obj) {
		return this.index == obj.index;
	}

	public void addPrePlugin(HAHttpTaskPrePlugin prePlugin) {
		prePlugins.add(prePlugin);
	}

	public void removePrePlugin(Object prePlugin) {
		prePlugins.remove(prePlugin);
	}

	public void removeAllPrePlugins() {
		prePlugins.clear();
	}

	/**
	 * Returns the live list, so changes made by the caller affect this task.
	 */
	public ArrayList<HAHttpTaskPrePlugin> getPrePlugins() {
		return prePlugins;
	}

	public void addPostPlugin(HAHttpTaskPostPlugin postPlugin) {
		postPlugins.add(postPlugin);
	}

	public void removePostPlugin(Object postPlugin) {
		postPlugins.remove(postPlugin);
	}

	public void removeAllPostPlugins() {
		postPlugins.clear();
	}

	public ArrayList<HAHttpTaskPostPlugin> getPostPlugins() {
		return postPlugins;
	}

	/**
	 * Blocks the calling thread for the whole exchange. A SocketException sets a failure status.
	 * Any other exception is printed and sets the same failure status.
	 */
	public void deal(ThreadSafeClientConnManager httpClientManager,
			int defaultTimeout) throws ClientProtocolException, IOException {
		HttpResponse httpResponse = null;
		try {
			// Kept in the field so a caller holding getHttpRequest can abort it. The read loop
			// below checks isAborted after each chunk.
			httpRequest = createHttpRequest();

			// createHttpRequest gives null only when the method matches no constant and no earlier
			// request is stored. In that case response is left untouched.
			if (httpRequest == null)
				return;
			HttpParams params = new BasicHttpParams();
			String userAgent = "android " + android.os.Build.MODEL + " / "
					+ android.os.Build.VERSION.SDK_INT + " / "
					+ android.os.Build.VERSION.RELEASE;

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUserAgent(params,
					"HttpComponents/1.1 "
							+ System.getProperties().getProperty("http.agent")
							+ " "
							+ foConst.PACKAGE_NAME);
			// Expect: 100-continue makes the client wait for the server's interim reply before it
			// sends a request body.
			HttpProtocolParams.setUseExpectContinue(params, true);

			HttpClient httpClient = new DefaultHttpClient(httpClientManager,
					params);
			// Example: timeout 0 with defaultTimeout 20000 uses 20000, while timeout 5000 uses
			// 5000. The same value bounds connecting and each socket read.
			int timeOut = defaultTimeout;
			if (this.timeout > 0)
				timeOut = this.timeout;

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					timeOut);
			
			// Blocks until the status line and headers arrive; the body is read further down.
			httpResponse = httpClient.execute(httpRequest);

			HttpEntity httpEntity = httpResponse.getEntity();
			response.statusCode = httpResponse.getStatusLine().getStatusCode();
			response.statusMessage = httpResponse.getStatusLine()
					.getReasonPhrase();

			Header[] headers = httpResponse.getAllHeaders();
			// Repeated header names are joined with ", ", so two Set-Cookie headers "a=1" and
			// "b=2" end up as "a=1, b=2". The map belongs to response and is not cleared before
			// filling.
			for (Header header : headers) {
				if (response.headers.containsKey(header.getName()))
					response.headers.put(header.getName(), response.headers.get(header.getName()) + ", " + header.getValue());
				else {
					response.headers.put(header.getName(), header.getValue());
				}
			}
			// The listener receives this same map object, not a copy.
			notifyReceiveHeaders(response.headers);

			// getContentLength is negative when the server sends no length. 0 is used when there
			// is no entity at all.
			long contentLength = httpEntity != null ? httpEntity.getContentLength() : 0;
			response.contentLength = contentLength;
			notifyReceiveContentLength(contentLength);

			// True for any Content-Encoding value, identity included.
			response.isCompressed = httpResponse.getFirstHeader("Content-Encoding") != null;

			// Example: "text/html; charset=utf-8" sets charset to "utf-8". Without a charset
			// parameter, the field keeps its previous value.
			if (httpEntity != null && httpEntity.getContentType() != null) {
				HeaderElement[] values = httpEntity.getContentType()
						.getElements();
				if (values.length > 0) {
					NameValuePair param = values[0]
							.getParameterByName("charset");
					if (param != null)
						response.charset = param.getValue();
				}
			}

			InputStream inputStream = httpEntity != null ? httpEntity.getContent() : null;
			if (inputStream != null) {
				// Used only when inMemory is false. The name combines the URL and the task index,
				// so each task uses its own file.
				String tmpResponseData = ProjectConst
						.kPathDealFilePath(StringUtils.md5(request.url) + "_" + index);
				OutputStream outputStream = null;
				if(isInMemory())
					outputStream = new ByteArrayOutputStream();
				else 
					outputStream = new FileOutputStream(
						tmpResponseData);
				// Reads in chunks of up to 16 KB. For each chunk, the byte count and a copy of the
				// bytes are posted before the chunk is written out. Received-byte progress is the
				// size of each chunk, not a running total, unlike send progress.
				byte[] buffer = new byte[1024 * 16];
				int readLen = -1;
				boolean aborted = false;
				try {
					while ((readLen = inputStream.read(buffer)) != -1) {
						notifyReceiveBytes(readLen);
						notifyReceiveData(buffer, readLen);

						outputStream.write(buffer, 0, readLen);
						outputStream.flush();
						
						// Abort is checked only after a chunk has been written, so one more chunk
						// may be stored before the loop stops.
						if (this.httpRequest.isAborted()) {
							aborted = true;
							break;
						}
					}
				} catch (IOException e) {
					// Frees the connection without aborting the request, so the task is reported failed, not canceled.
					if (inputStream instanceof ConnectionReleaseTrigger)
						((ConnectionReleaseTrigger) inputStream).abortConnection();
					// The temporary file is deleted in memory mode too. The rethrown exception is
					// caught by one of deal's own handlers below, so it does not leave deal.
					outputStream.close();
					FileUtil.deleteFile(tmpResponseData);
					throw e;
				}

				if (!aborted) {
					// The memory branch takes the collected bytes directly. The file branch closes
					// first so every byte is on disk before File2byte reads it back.
					if(outputStream instanceof ByteArrayOutputStream){
						response.data= ((ByteArrayOutputStream) outputStream).toByteArray();
						outputStream.close();
					} else{
						outputStream.close();
						response.data = FileUtil.File2byte(tmpResponseData);
						FileUtil.deleteFile(tmpResponseData);
						
					}
				} else {
					// On abort, the streams are closed, any partial file is removed, and data
					// becomes an empty array rather than the bytes read so far.
					if (inputStream != null) {
						inputStream.close();
						outputStream.close();
					}
					response.data = new byte[0];
					FileUtil.deleteFile(tmpResponseData);
				}
			}
		}catch(SocketException  e){
			e.printStackTrace();
			// the connection may fail before any response arrives
			if (httpResponse != null)
				DLog.i(HAHttpTask.class.getName(), "response.getStatusLine().getReasonPhrase()-->"+httpResponse.getStatusLine().getReasonPhrase() +";response.getStatusLine().getStatusCode()-->"+httpResponse.getStatusLine().getStatusCode());
			// Both failure paths set status 404 with the same fixed message, the same status code
			// a server 404 would give.
			response.statusCode=404;
			response.statusMessage="网络连接失败！";
		}  catch (Exception e) {
			e.printStackTrace();
			response.statusCode=404;
			response.statusMessage="网络连接失败！";
		}
	}

	public HttpRequestBase getHttpRequest() {
		return httpRequest;
	}

	/**
	 * Methods without a body carry params in the query string. POST and PUT send them in the body
	 * through buildPostBody.
	 */
	private HttpRequestBase createHttpRequest() {
		switch (request.method) {
		case HttpMethodGet:
			String url = request.url;
			if (request.params.size() > 0) {
				url += "?" + HAURLUtil.composeUrl(request.params);
			}
			httpRequest = new HttpGet(url);
			break;
		case HttpMethodPost:
			httpRequest = new HttpPost(request.url);
			buildPostBody((HttpEntityEnclosingRequestBase) httpRequest);
			break;
		case HttpMethodOptions:
			url = request.url;
			if (request.params.size() > 0) {
				url += "?" + HAURLUtil.composeUrl(request.params);
			}
			httpRequest = new HttpOptions(url);
			break;
		case HttpMethodHead:
			url = request.url;
			if (request.params.size() > 0) {
				url += "?" + HAURLUtil.composeUrl(request.params);
			}
			httpRequest = new HttpHead(url);
			break;
		case HttpMethodDelete:
			url = request.url;
			if (request.params.size() > 0) {
				url += "?" + HAURLUtil.composeUrl(request.params);
			}
			httpRequest = new HttpDelete(url);
			break;
		case HttpMethodPut:
			httpRequest = new HttpPut(request.url);
			buildPostBody((HttpEntityEnclosingRequestBase) httpRequest);
			break;
		case HttpMethodTrace:
			url = request.url;
			if (request.params.size() > 0) {
				url += "?" + HAURLUtil.composeUrl(request.params);
			}
			httpRequest = new HttpTrace(url);
			break;
		}

		if (httpRequest != null) {
			// Set before the caller's headers, so a "Connection" entry in request.headers replaces
			// it. The Range header is set last and replaces any Range the caller supplied.
			httpRequest.setHeader("Connection", "close");

			for (HashMap.Entry<String, String> header : request.headers
					.entrySet()) {
				httpRequest.setHeader(header.getKey(), header.getValue());
			}
			// The start is always sent, and length is sent as the end position only when positive.
			// Offset 100 with length 0 gives "bytes=100-". Offset 100 with length 199 gives
			// "bytes=100-199". Offset 0 with length 499 gives "bytes=0-499".
			if (request.offset > 0 || request.length > 0) {
				String from = "0";
				String to = "";
				if (request.offset > 0) {
					from = request.offset + "";
				}
				if (request.length > 0) {
					to = request.length + "";
				}
				String range = "bytes=" + from + "-" + to;
				httpRequest.setHeader("Range", range);
			}
		}
		return httpRequest;
	}

	private void buildPostBody(HttpEntityEnclosingRequestBase httpRequest) {
		// Any entry in files switches the whole body to multipart. Otherwise params go out as a
		// UTF-8 application/x-www-form-urlencoded form.
		if (request.files.size() > 0) {
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (HashMap.Entry<String, Object> param : request.files
					.entrySet()) {
				Object obj = param.getValue();

				// Entries that are not HAFormPostFile are skipped without notice.
				if (obj instanceof HAFormPostFile) {
					HAFormPostFile formPostFile = (HAFormPostFile) obj;
					multipartEntity
							.addPart(
									param.getKey(),
									new FileBody(
											new File(formPostFile.filePath),
											formPostFile.contentType));
				}
			}
			for (HashMap.Entry<String, String> param : request.params
					.entrySet()) {
				try {
					// Values are trimmed before they are sent as UTF-8 text parts.
					multipartEntity.addPart(param.getKey(),
							new StringBody(param.getValue().trim(), Charset.forName("UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			// The wrapper reports the running total of bytes written through notifySendBytes while
			// the client streams the body.
			ProgressOutHttpEntity progressOutHttpEntity = new ProgressOutHttpEntity(
					multipartEntity, new ProgressListener() {

						@Override
						public void onProgress(int progress) {
							// Runs on the thread writing the request, so progress is forwarded
							// through the handler like the other events.
							notifySendBytes((long) progress);
						}
					});

			httpRequest.setEntity(progressOutHttpEntity);
		} else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (HashMap.Entry<String, String> param : request.params
					.entrySet()) {
				nvps.add(new BasicNameValuePair(param.getKey(), param
						.getValue()));
			}
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyReceiveHeaders(HashMap<String, String> headers) {
		if (requestListner != null) {
			Message message = Message.obtain();
			message.what = RECEIVE_HEADERS;
			message.obj = headers;
			receiveDataHandler.sendMessage(message);
		}
	}

	private void notifyReceiveContentLength(long contentLength) {
		if (requestListner != null) {
			Message message = Message.obtain();
			message.what = RECEIVE_CONTENTLENGTH;
			message.obj = contentLength;
			receiveDataHandler.sendMessage(message);
		}
	}

	/**
	 * The copy is needed because deal reuses the read buffer for the next chunk while this message
	 * waits in the queue.
	 */
	private void notifyReceiveData(byte[] data, int readLen) {
		if (requestListner != null) {
			byte[] tmp = new byte[readLen];
			System.arraycopy(data, 0, tmp, 0, readLen);
			Message message = Message.obtain();
			message.what = RECEIVE_DATA;
			message.obj = tmp;
			receiveDataHandler.sendMessage(message);
		}
	}

	private void notifySendBytes(long readBytes) {
		if (progressListner != null) {
			Message message = Message.obtain();
			message.what = SEND_PROGRESS;
			message.obj = readBytes;
			receiveDataHandler.sendMessage(message);
		}
	}

	private void notifyReceiveBytes(long readBytes) {
		if (progressListner != null) {
			Message message = Message.obtain();
			message.what = RECEIVE_PROGRESS;
			message.obj = readBytes;
			receiveDataHandler.sendMessage(message);
		}
	}

	public interface HAHttpTaskRequestListener {
		public void onReceiveResponseHeaders(HAHttpTask urlRequest,
				HashMap<String, String> headers);

		public void onReceiveContentLength(HAHttpTask urlRequest,
				long contentLength);

		public void onReceiveData(HAHttpTask urlRequest, byte[] data);
	}

	public interface HAHttpTaskProgressListener {
		public void onSendBytes(HAHttpTask urlRequest, long bytes);

		public void onReceiveBytes(HAHttpTask urlRequest, long bytes);
	}

	/**
	 * Inner, not static, so each instance belongs to a task. offset and length feed the Range
	 * header, and values in files are used only when they are HAFormPostFile.
	 */
	public class HAHttpTaskRequest {
		public int method;
		public long offset;
		public long length;
		public String url;
		public HashMap<String, String> params = new HashMap<String, String>();
		public HashMap<String, Object> files = new HashMap<String, Object>();
		public HashMap<String, String> headers = new HashMap<String, String>();
		public HashMap<String, String> cookies = new HashMap<String, String>();
		public HashMap<String, String> credentials = new HashMap<String, String>();
	}

	/**
	 * Filled by deal. data stays null when there is no body, and it is an empty array after an
	 * abort.
	 */
	public class HAHttpTaskResponse {
		public int statusCode;
		public String statusMessage;
		public String charset;
		public long contentLength;
		public boolean isCompressed;
		public Object response;
		public byte[] data;
		public HashMap<String, String> headers = new HashMap<String, String>();
		public HashMap<String, String> cookies = new HashMap<String, String>();
	}

	/**
	 * Only filePath and contentType build the upload part; the part name is the key in
	 * request.files.
	 */
	public class HAFormPostFile {
		public String fileName;
		public String filePath;
		public String contentType;
	}

	public static class ProgressOutHttpEntity extends HttpEntityWrapper {

		private final ProgressListener listener;

		public ProgressOutHttpEntity(final HttpEntity entity,
				final ProgressListener listener) {
			super(entity);
			this.listener = listener;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			// A stream that is already counting is used as is, so bytes are not counted twice.
			wrappedEntity
					.writeTo(out instanceof CountingOutputStream ? out
							: new CountingOutputStream(out, this.listener));
		}

		public static class CountingOutputStream extends FilterOutputStream {

			private final ProgressListener listener;
			/**
			 * Running total across all writes, so onProgress gets the cumulative count. Writes of
			 * 4096 and then 100 bytes report 4096, then 4196.
			 */
			private int transferred;

			CountingOutputStream(final OutputStream out,
					final ProgressListener listener) {
				super(out);
				this.listener = listener;
				this.transferred = 0;
			}

			/**
			 * Overridden so bulk writes reach the wrapped stream in one call. FilterOutputStream's
			 * default would split them into single-byte writes and report progress once per byte.
			 */
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				this.transferred += len;
				this.listener.onProgress(this.transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				this.transferred++;
				this.listener.onProgress(this.transferred);
			}
		}
	}

}
