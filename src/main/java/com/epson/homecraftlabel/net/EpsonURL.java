/*
 * Builds the web API endpoint strings and opens HTTP connections to them with a bounded retry
 * loop. The endpoint strings are computed from a mutable base address when the class loads, and
 * SetStaging or SetCommerical switch the base and rebuild each string. GET-style requests go
 * through getConnection and POST requests through postConnection. Both report to an optional
 * INetResult, return the open connection on 200 or 201, and return null once they give up. The
 * instance methods supply request details for subclasses, with getUrl joining the current base and
 * an API path.
 */
package com.epson.homecraftlabel.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class EpsonURL implements IEpsonWebRequestSpec {
	
	// サーバURLの取得
	public static String URL_SCHEME_AND_FQDN               = "https://api.printservice.example";
	private final static String URL_SCHEME_AND_FQDN_COMMERCIAL      = "https://api.printservice.example";
	private final static String URL_SCHEME_AND_FQDN_STAGING         = "https://stg.api.printservice.example";
	
    /**
     * These are concatenated once at class initialization, so they follow a base change only when
     * it is made through SetStaging or SetCommerical.
     */
    public static String URL_W001 = URL_SCHEME_AND_FQDN + "/api/v100/category/num?application=Epson%20iLabel(Android)";
	public static String URL_W002 = URL_SCHEME_AND_FQDN + "/api/v100/content/num?application=Epson%20iLabel(Android)";
	public static String URL_W003 = URL_SCHEME_AND_FQDN + "/api/v100/category/list?application=Epson%20iLabel(Android)";
	public static String URL_W004 = URL_SCHEME_AND_FQDN + "/api/v100/content/list?application=Epson%20iLabel(Android)";
	public static String URL_W006 = URL_SCHEME_AND_FQDN + "/api/v100/renew/category?application=Epson%20iLabel(Android)";
    public static String URL_W009 = URL_SCHEME_AND_FQDN + "/api/v100/address/content?application=Epson%20iLabel(Android)";
	public static String URL_W011 = URL_SCHEME_AND_FQDN + "/api/v100/printdata";
	
    /**
     * Milliseconds, so 18 seconds. Used as the read timeout for GET-style connections and as the
     * connect timeout for POST connections.
     */
    private static final int CONNECTION_TIMEOUT = 18000;

    /**
     * ステージング環境を利用する。
     */
    public static final void SetStaging() {
    	// The base must be assigned first, because every following line reads it.
    	URL_SCHEME_AND_FQDN = URL_SCHEME_AND_FQDN_STAGING;
    	URL_W001 = URL_SCHEME_AND_FQDN + "/api/v100/category/num?application=Epson%20iLabel(Android)";
    	URL_W002 = URL_SCHEME_AND_FQDN + "/api/v100/content/num?application=Epson%20iLabel(Android)";
    	URL_W003 = URL_SCHEME_AND_FQDN + "/api/v100/category/list?application=Epson%20iLabel(Android)";
    	URL_W004 = URL_SCHEME_AND_FQDN + "/api/v100/content/list?application=Epson%20iLabel(Android)";
    	URL_W006 = URL_SCHEME_AND_FQDN + "/api/v100/renew/category?application=Epson%20iLabel(Android)";
    	URL_W009 = URL_SCHEME_AND_FQDN + "/api/v100/address/content?application=Epson%20iLabel(Android)";
    	URL_W011 = URL_SCHEME_AND_FQDN + "/api/v100/printdata";
    }
    
    /**
     * 商用環境を利用する。
     */
    public static final void SetCommerical() {
    	URL_SCHEME_AND_FQDN = URL_SCHEME_AND_FQDN_COMMERCIAL;
    	URL_W001 = URL_SCHEME_AND_FQDN + "/api/v100/category/num?application=Epson%20iLabel(Android)";
    	URL_W002 = URL_SCHEME_AND_FQDN + "/api/v100/content/num?application=Epson%20iLabel(Android)";
    	URL_W003 = URL_SCHEME_AND_FQDN + "/api/v100/category/list?application=Epson%20iLabel(Android)";
    	URL_W004 = URL_SCHEME_AND_FQDN + "/api/v100/content/list?application=Epson%20iLabel(Android)";
    	URL_W006 = URL_SCHEME_AND_FQDN + "/api/v100/renew/category?application=Epson%20iLabel(Android)";
    	URL_W009 = URL_SCHEME_AND_FQDN + "/api/v100/address/content?application=Epson%20iLabel(Android)";
    	URL_W011 = URL_SCHEME_AND_FQDN + "/api/v100/printdata";
    	
    }

    /**
     * ステージング環境を利用するかを判断する。
     * @return ステージング環境の場合は true、商用環境の場合は false。
     */
    public static final boolean IsStaging() {
    	// Compares by string content. If the base was assigned some other value directly, both
    	// IsStaging and IsCommerical return false.
    	return URL_SCHEME_AND_FQDN.equals(URL_SCHEME_AND_FQDN_STAGING);
    }
    
    /**
     * 商用環境を利用するかを判断する。
     * @return 商用環境の場合は true、ステージング環境の場合は false。
     */
    public static final boolean IsCommerical() {
    	return URL_SCHEME_AND_FQDN.equals(URL_SCHEME_AND_FQDN_COMMERCIAL);
    }

    /**
     * Epson Web APIコネクションを取得する（3回のリトライ処理つき）。<br/>
     * リクエストレスポンスは、異常系のステータスコード408：タイムアウトと
     * ステータスコード504：ゲートウェイタイムアウトのみリトライをかけ、その他の
     * 場合はエラーにしてnullを返す。
     *
     * @param url コネクションを取得しようとしている URL。
     * @param result リクエストした結果を受け取れる INetResult 実装クラス。
     * @return リクエストした結果。
     * @throws InterruptedException
     * @throws IOException
     */
    public static final HttpURLConnection getEpsonConnection(final URL url,
    		final INetResult result) throws InterruptedException, IOException {

    	// A retry value of 3 means up to three attempts in all. The loop increments failCount
    	// after each retried attempt and stops once it reaches 3.
    	return getConnection(url, result, 3);
    }

    /**
     * Akamai コネクションを取得する（リトライ処理なし）。<br/>
     * Akamai から取得したデータに関しては、Epson Web APIと異なりリトライを行わない。
     * リクエストをエラーとして、nullを返す。
     *
     * @param url コネクションを取得しようとしている URL。
     * @param result リクエストした結果を受け取れる INetResult 実装クラス。
     * @return リクエストした結果。
     * @throws InterruptedException
     * @throws IOException
     */
    public static final HttpURLConnection getAkamaiConnection(final URL url,
    		final INetResult result) throws InterruptedException, IOException {

    	// A retry value of 0 makes getConnection break after the first attempt, so any outcome
    	// other than 200 or 201 ends the call at once.
    	return getConnection(url, result, 0);
    }

    /**
     * コネクションを取得する。
     * @param url コネクションを取得しようとしている URL。
     * @param result リクエストした結果を受け取れる INetResult 実装クラス。
     * @param retry リトライをする回数。
     * @return リクエストした結果。
     * @throws InterruptedException
     * @throws IOException
     */
    private static final HttpURLConnection getConnection(final URL url,
    		final INetResult result, final int retry) throws InterruptedException, IOException {
    	HttpURLConnection conn = null;
        int sleep = 0;
        
        int failCount=0;
        
        // Each pass opens a fresh connection and waits first, except on the first pass. With retry
        // 3, attempts happen at about 0 s, then after 5 to 6 s, then after another 5 to 6 s;
        // failCount is then 3 and onError is called.
        do {
            if(sleep>0)
                Thread.sleep(sleep);

            try {
                conn = (HttpURLConnection)url.openConnection();
                // Only the read timeout is set here; the connect timeout keeps the connection's
                // default.
                conn.setReadTimeout(CONNECTION_TIMEOUT);

                // The first getResponseCode sends the request. The later calls in the success
                // branches return the status already received instead of sending again.
                switch(conn.getResponseCode()) {
                case 200:
                    if(result != null)
                        result.onSuccess(conn.getResponseCode(), null);

                    return conn;

                case 201:
                    if(result != null)
                        result.onSuccess(conn.getResponseCode(), null);

                    return conn;

                // 202, 504 and 408 leave the switch without changing failCount, so they are
                // retried while attempts remain.
                case 202:
                    break;

                // HttpURLConnection reports -1 when no valid HTTP status can be read. This branch
                // returns null at once without calling onError.
                case -1:
                    return null;

                case 504:   //Epson Web API : Gateway timeout
                    break;

                case 408: //Akamai：Client timeout
                    break;

                // Setting failCount to retry lets the increment below push it past the limit, so
                // the loop ends. For retry 3, failCount becomes 4 and onError is called.
                default:
                    //異常系は、即リトライ処理をKILLしてエラーとして返す。
                    failCount = retry;
                }
            } catch (Exception e1) {
                // Any exception from opening the connection or reading the status is only logged,
                // and the pass is then treated like a retryable response.
                e1.printStackTrace();
                
            }
            conn.disconnect();

            // With retry 0 the loop ends after one pass whatever the response, and falls through
            // to onError.
            if(retry < 1)
                break;
            
            failCount++;
            
            // Random wait of 5000 to 5999 ms, because nextInt(1000) yields 0 to 999.
            sleep = new Random().nextInt(1000) + 5000;		//５秒～６秒の間でsleep
            
            
        } while (failCount<retry);

        // Reached when attempts run out, after a non-retryable status, or after the single
        // no-retry attempt. The null return tells callers that no connection is open.
        if(result != null)
            result.onError();
        
        return null;
    }

    /**
     * Epson Web APIコネクションを取得する（3回のリトライ処理つき ）。また、取得できたときにレスポンスを
     * コネクションにPOSTする。<br/>
     * リクエストレスポンスは、異常系のステータスコード408：タイムアウトと
     * ステータスコード504：ゲートウェイタイムアウトのみリトライをかけ、その他の
     * 場合はエラーにしてnullを返す。
     *
     * @param url コネクションを取得しようとしている URL。
     * @param json POSTするデータ(JSON形式)。
     * @param result リクエストした結果を受け取れる INetResult 実装クラス。
     * @return リクエストした結果。
     * @throws InterruptedException
     * @throws IOException
     */
    public static final HttpURLConnection postEpsonConnection(final URL url, final String json,
    		final INetResult result) throws InterruptedException, IOException {

    	// Same three-attempt limit as getEpsonConnection, but the wait between attempts is
    	// shorter, drawn from 1 to 5000 ms.
    	return postConnection(url, json, result, 3);
    }

    /**
     * POSTコネクションを取得する。
     * @param url コネクションを取得しようとしている URL。
     * @param json JSON形式。
     * @param result リクエストした結果を受け取れる INetResult 実装クラス。
     * @param retry リトライをする回数。
     * @return リクエストした結果。
     * @throws InterruptedException
     * @throws IOException
     */
    private static final HttpURLConnection postConnection(final URL url, String json,
    		final INetResult result, int retry) throws InterruptedException, IOException {
    	HttpURLConnection conn = null;
        int sleep = 0;
        
        int failCount  = 0;
        
        do {
            if(sleep>0)
                Thread.sleep(sleep);

            // A new connection is configured on every attempt, because the previous one was
            // disconnected at the end of its pass.
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestProperty("Content-Length", "" + Integer.toString(json.getBytes().length));

            BufferedWriter writer = null;
            // Writing the body and reading the status happen together. An IOException here closes
            // the writer, disconnects and is rethrown, so this method calls no onError and makes
            // no further attempt.
            try {
                writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                writer.write(json);
                writer.flush();
                conn.getResponseCode();
            } catch (IOException e) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                conn.disconnect();
                throw e;
            }

            // Unlike getConnection there is no -1 branch, so an unreadable status goes to default
            // and ends the retries.
            switch(conn.getResponseCode()) {
            case 200: {
                Log.i("IlabelUrlConection","**** OK ****");
                // Body lines are joined without separators, so a multi-line JSON response reaches
                // onSuccess as one line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                
                while((line = reader.readLine()) != null){
                    buffer.append(line);
                }
                
                reader.close();
                
                if(result != null)
                    result.onSuccess(conn.getResponseCode(), buffer.toString());

                return conn;
            }
            // 201 returns the connection without reading the body, and onSuccess receives a null
            // message.
            case 201: {
                Log.i("IlabelUrlConection", "**** Created ****");
                if(result != null)
                    result.onSuccess(conn.getResponseCode(), null);

                return conn;
            }
            // 202, 504 and 408 leave retry unchanged and are tried again.
            case 202:
                Log.i("IlabelUrlConection", "**** Accepted -> retry ****");
                break;

            case 504:
                Log.i("IlabelUrlConection", "**** Gateway timeout -> retry ****");
                break;

            case 408:
                Log.i("IlabelUrlConection", "**** Client timeout -> retry ****");
                break;

            // Setting retry to 0 triggers the break below, so one failing response is enough to
            // take the error path.
            default:
                Log.i("IlabelUrlConection", "**** ResponseCode : "  + conn.getResponseCode() + ", retry exceeded. ****");
                //異常系は、即リトライ処理をKILLしてエラーとして返す。
                retry = 0;
            }

            conn.disconnect();

            if (retry < 1) break;    //Retryの必要なし。

            failCount++;
            Log.w("IlabelUrlConection", "Failed retry" + failCount + "/" + retry);
            // nextInt(5000) yields 0 to 4999, so the wait is 1 to 5000 ms.
            sleep = new Random().nextInt(5000) + 1;		//1ミリ秒～5秒の間でsleep
            
            
        } while (failCount<retry);

        // Reached after the retries are used up or after a non-retryable status. Besides the null
        // return, onError is the only signal the caller gets.
        if (result != null) {
            result.onError();
        }
        
        Log.i("IlabelUrlConection", "Aborting download of dataset.");
        return null;
    }

	@Override
	public String getUrl(String api_url) {
		// Joins with a slash, so api_url should have no leading slash. For example,
		// "api/v100/printdata" gives the base followed by "/api/v100/printdata".
		return URL_SCHEME_AND_FQDN + "/" + api_url;
	}

	@Override
	public HttpMethod getMethod() {
		return null;
	}

	@Override
	public String getContentType() {
		// Both the content type and the accept value declare XML in UTF-8. The connection methods
		// above do not read them and set their own headers.
		return "text/xml;charset=utf-8";
	}

	@Override
	public String getAccept() {
		return "text/xml;charset=utf-8";
	}

	@Override
	public String getAuthorization() {
		return null;
	}
	
}
