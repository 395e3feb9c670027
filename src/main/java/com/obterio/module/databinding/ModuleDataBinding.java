/*
 * Wraps a Volley request queue that fetches URLs as strings and reports progress to a listener.
 * The constructor builds a disk cache, an HTTP network stack and a started queue. performRequest
 * stores the request list and result class, resets a shared counter and enqueues one StringRequest
 * per entry, each with common headers, a retry policy and a tag. Response bodies go to a
 * MakeFinalParseThread along with this instance, and errors are sorted by kind and reported with
 * the request at the current counter index. Static helpers read XML into objects with Simple XML,
 * and save or load parameterised requests as serialized files, oldest name first.
 */
package com.obterio.module.databinding;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.obterio.module.databinding.interfaces.OnModuleDataBindingListener;
import com.obterio.module.databinding.tools.MakeFinalParseThread;
import com.obterio.module.databinding.tools.VolleyErrorHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;

/**
 * Download and parse any content from any url<br />
 * <br />
 * Sample usage :<br />
 * - Implement interface and instantiate object<br />
 *     private ModuleDataBinding moduleDataBinding = null;<br />
 *     moduleDataBinding = new ModuleDataBinding(this);<br />
 * - Then for each request you want to do, write this<br />
 *     moduleDataBinding.performRequest(request,outputClass);<br />
 * - And wait for answer in the interface methods<br />
 */
public class ModuleDataBinding implements Response.Listener<String>, Response.ErrorListener {
	private static final String TAG = ModuleDataBinding.class.getCanonicalName();
	/**
	 * Soft expiry added to the current time in parseIgnoreCacheHeaders: 3*60*1000 = 180000 ms. It
	 * is used only while SERVER_CACHE is false.
	 */
	private static final int SoftTtl= 3*60*1000;				// 3 minutes -> cache considered as refreshed
	/**
	 * Constant false, so every request gets setShouldCache(false), and cache entries are built
	 * from local time instead of HttpHeaderParser.parseCacheHeaders.
	 */
	private static final boolean SERVER_CACHE = false;			// Set to true to use server cache headers. If false, SoftTtl and Ttl are used

    public enum Method {
        GET, POST;
        /**
         * The default label shares the GET block, so GET is the fallback for any value the switch
         * does not name.
         */
        public int getVolleyMethod() {
            int method;
            switch (this) {
                default:
                case GET:
                    method = com.android.volley.Request.Method.GET;
                    break;
                case POST:
                    method = com.android.volley.Request.Method.POST;
                    break;
            }

            return method;
        }
    }

	/**
	 * Charset used to decode every response body in parseNetworkResponse, whatever the response's
	 * Content-Type says.
	 */
	private static String CHARSET						= "UTF-8";
	/**
	 * 1024*1024 = 1048576 bytes, the maximum size given to the DiskBasedCache.
	 */
	private static final int cacheSize					= 1024*1024;	// Size of the cache in bytes (here 1Mo)
	private static final int initialTimeoutMs			= 10000;		// Request time in milliseconds before warning the application
	/**
	 * Hard expiry: 1000*60*60*24 = 86400000 ms (one day), added to the current time in
	 * parseIgnoreCacheHeaders.
	 */
	private static final int ttl						= 1000*60*60*24;// Time to live of the cache in milliseconds
	private static final int maxNumRetries				= 1;			// Number of retries in case of timeout
	/**
	 * DefaultRetryPolicy adds timeout*multiplier to the timeout on each retry, so the single retry
	 * waits 10000 + 10000 = 20000 ms.
	 */
	private static final float backoffMultiplier		= 1f;
	/**
	 * Returned by every StringRequest's getPriority, so Volley dispatches these requests ahead of
	 * normal-priority ones.
	 */
	private static Request.Priority priority			= Request.Priority.HIGH;// Priority of the request

    /**
     * Stored by setFormat and read through getFormat. The constructor picks XML, and no code in
     * this class branches on the value.
     */
    public enum Format {
        JSON, XML
    }

	// Listener
	private OnModuleDataBindingListener onModuleDataBindingListener 	= null;

	private Context context 											= null;
	/**
	 * Requests of the current batch. Each performRequest replaces this list, and results and
	 * errors look up their request by index count.
	 */
	private ArrayList<WZRequest> requestList								= null;
	/**
	 * Class that tryToUseFileCache reads XML into for the current batch.
	 */
	private Class<?> resultClass 										= null;
	/**
	 * Results handled in the current batch. performRequest resets it to 0, and tryToUseFileCache
	 * and incrCount raise it. It is both the index of the request an error is reported for and the
	 * test for the batch being complete.
	 */
	private int count													= 0;

	// Volley
	private RequestQueue requestQueue									= null;
	private Cache cache													= null;
	private Network network												= null;
    private Format mFormat;
    /**
     * The auth ids are set only when both resource strings are non-empty. mAppVersion stays null
     * if the package lookup fails.
     */
    private String mAuthUserId, mAuthPublicKey, mAppVersion;
    /**
     * Exposed through mustSaveRawFile(); nothing in this class reads it.
     */
    private boolean mMustSaveRawFile                                    = false;
    /**
     * Defaults to true and is exposed through mustGoBackToUIThread(); nothing in this class reads
     * it.
     */
    private boolean mMustGoBackToUIThread                               = true;

    /**
     * Name suffix of files written by storeRequest, and the only files popStoredRequest picks up.
     */
    private static final String STORED_REQUEST_SUFFIX                   = ".wzreq";
    /**
     * The constructor MUST BE called<br />
     * Please provide the intstance as an OnModuleDataBindingListener listener in the context
     *
	 * @param context : context
     */
    public ModuleDataBinding(Context context) {
        // The cast is evaluated before delegating, so a context that does not implement
        // OnModuleDataBindingListener throws ClassCastException here.
        this(context, (OnModuleDataBindingListener) context);
	}

    /**
     * Constructor with an explicit listener.
     *
     * @param context : context
     * @param listener : listener for this instance
     */
    public ModuleDataBinding(Context context, OnModuleDataBindingListener listener) {
        String authUserId = context.getString(R.string.module_databinding_auth_user_id);
        String authPublicKey = context.getString(R.string.module_databinding_auth_public_key);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Keeps only the digits and dots of versionName and appends versionCode. For example,
            // "2.1.0-beta" with code 45 gives "2.1.0-45". The result is sent as X-APP-VERSION.
            mAppVersion = new StringBuilder(pInfo.versionName.replaceAll("[^\\d.]", "")).append("-").append(pInfo.versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error retrieving package info...", e);
        }

        // Both values must be non-empty; otherwise neither auth header is sent.
        if(authUserId != null && authPublicKey != null && !authUserId.isEmpty() && !authPublicKey.isEmpty()) {
           mAuthUserId = authUserId;
           mAuthPublicKey = authPublicKey;
        }

        setFormat(Format.XML);
        // Keeps the application context; the cache directory, resource strings and toasts below
        // all go through it.
        setContext(context.getApplicationContext());
        setCache(new DiskBasedCache(getContext().getCacheDir(), cacheSize));
        setNetwork(new BasicNetwork(new HurlStack()));
        // The queue is built from the cache and network set just above, so these three calls must
        // stay in this order.
        setRequestQueue(new RequestQueue(getCache(), getNetwork()));


        try {
            // Starting the queue launches its cache and network dispatcher threads; requests added
            // before this would wait.
            if(getRequestQueue() != null) getRequestQueue().start();
            setOnModuleDataBindingListener(listener);
        } catch(ClassCastException e) {Log.e(TAG,e.getLocalizedMessage());}
    }
	
	/**
     * Make a request (GET method)<br />
	 *
     * @param request : WZRequest including the request parameters
     * @param resultClass : Class.class or YourObject.class. Object where will be fit the answer
     */
	public void performRequest(WZRequest request, Class<?> resultClass) {
		// Defaults to GET with no extra headers and no params.
		performRequest(request, resultClass, Method.GET, null);
	}
	
	/**
     * Make a request<br />
     *
     * @param request : WZRequest including the request parameters
     * @param resultClass : Class.class or YourObject.class. Object where will be fit the answer
     * @param method : use GET or POST
     * @param headers : http request headers
     */
	public void performRequest(WZRequest request, Class<?> resultClass, Method method, HashMap<String, String> headers) {
		ArrayList<WZRequest> requestList = new ArrayList<WZRequest>();
		requestList.add(request);
		
		performRequest(requestList, resultClass, method, headers, null);
	}

	/**
     * Make a request (GET method)<br />
	 *
     * @param requestList : list of WZRequest including the request parameters
     * @param resultClass : Class.class or YourObject.class. Object where will be fit the answers
     */
	public void performRequest(ArrayList<WZRequest> requestList, Class<?> resultClass) {
		performRequest(requestList, resultClass, Method.GET, null, null);
	}

    /**
     * Single-request variant that also carries form params; it wraps the request in a one-element
     * list.
     */
    public void performRequest(
            final WZRequest request,
            final Class<?> resultClass,
            Method method,
            final HashMap<String, String> extraHeaders,
            final HashMap<String, String> params) {

        ArrayList<WZRequest> arrayList = new ArrayList<WZRequest>();
        arrayList.add(request);

        performRequest(arrayList, resultClass, method, extraHeaders, params);
    }

	/**
     * Make a request<br />
	 *
     * @param requestList : list of requests to perform
     * @param resultClass : Class.class or YourObject.class. Object where will be fit DataBinding
     * @param method : use GET or POST
     * @param extraHeaders : http request headers
     * @param params : http request params
     */
	public void performRequest(
			final ArrayList<WZRequest> requestList,
			final Class<?> resultClass,
			Method method,
			final HashMap<String, String> extraHeaders,
			final HashMap<String, String> params) {
		// onModuleDataBindingStartAll fires before the list is checked, so an empty list gets both
		// this call and a failure call.
		if(getOnModuleDataBindingListener() != null) {getOnModuleDataBindingListener().onModuleDataBindingStartAll();}

		// Check that there is something to request
        if (requestList != null && requestList.isEmpty()) {
            if(getOnModuleDataBindingListener() != null) {getOnModuleDataBindingListener().onModuleDataBindingFail(getContext().getString(R.string.module_databinding_error_empty),false,null);}
        } else {

            // Init
            this.setRequestList(requestList);
            this.setResultClass(resultClass);
            // Replaces any earlier batch and restarts counting at 0. Responses still in flight
            // from an earlier call are then counted against this new list.
            count = 0;

            // Create and load all requests
            for(final WZRequest request : this.getRequestList()) {

                Log.d(TAG,"Volley / URL: " + request.mUrl);

                // This instance is both success and error listener, so every request in the batch
                // reports to onResponse or onErrorResponse.
                StringRequest stringRequest = new StringRequest(method.getVolleyMethod(), request.mUrl, this, this) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley encodes these params into the body for POST. With null, the
                        // superclass default applies, which has no params.
                        return (params != null) ? params : super.getParams();
                    }

                    @Override
                    public void addMarker(String tag) {
                        super.addMarker(tag);
                        // "cache-hit" means Volley served the entry from cache.
                        // "cache-hit-expired" means the entry passed its hard ttl and a network
                        // fetch follows.
                        if(tag.equals("cache-hit")) {
                            Log.d(TAG, "Volley / Get request from cache: " + request.mUrl);
                        } else if(tag.equals("cache-hit-expired")) {
                            Log.w(TAG, "Volley / Cache expired. Contact server for a new request: " + request.mUrl);
                        }
                    }

                    @Override
                    public Priority getPriority() {
                        return priority;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        HashMap<String, String> finalHeaders = new HashMap<String, String>();
                        // extraHeaders are merged last, so a caller can override Content-Type or
                        // any other header set here.
                        finalHeaders.put("Content-Type", "application/json");
                        // May be null when the package lookup failed in the constructor.
                        finalHeaders.put("X-APP-VERSION", mAppVersion);
                        finalHeaders.put("X-APP-PLATFORM", "android");

                        if(mAuthUserId != null && mAuthPublicKey != null) {
                            finalHeaders.put("X-USER-ID", mAuthUserId);
                            finalHeaders.put("X-PUBLIC-KEY", mAuthPublicKey);
                        }

                        if(extraHeaders != null)
                            finalHeaders.putAll(extraHeaders);

                        return finalHeaders;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        try {
                            // Decodes the raw bytes with CHARSET (UTF-8), ignoring any charset the
                            // server declares.
                            String parsed = (String) new String(response.data, CHARSET);
                            // The cache entry comes from parseIgnoreCacheHeaders, so local time
                            // limits replace the server's cache headers while SERVER_CACHE is
                            // false.
                            return Response.success(parsed, parseIgnoreCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached only after an exception was printed; null is returned in place
                        // of a Response.
                        return null;
                    }
                };


                // With caching off, Volley neither reads this request from the disk cache nor
                // writes the parsed entry back to it.
                if(!SERVER_CACHE)   stringRequest.setShouldCache(false);
                // Each attempt times out after 10000 ms, with one retry allowed (see
                // backoffMultiplier).
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier));
                // The WZRequest tag becomes the Volley tag that cancel(tag) matches; a null tag
                // leaves the request untagged.
                stringRequest.setTag(request.mTag);
                this.getRequestQueue().add(stringRequest);
            }
        }

	}

	/**
	 * Builds a cache entry from local time rather than from Cache-Control. For a response received
	 * at now = 1000000 ms, softTtl = 1180000 and ttl = 87400000. Date and ETag are still copied
	 * from the response.
	 */
	private Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        if(!SERVER_CACHE) {
            long now = System.currentTimeMillis();
            Map<String, String> headers = response.headers;
            // Stays 0 when the response has no Date header.
            long serverDate = 0;
            String serverEtag;
            String headerValue;

            headerValue = headers.get("Date");
            if (headerValue != null) {
                serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }

            serverEtag = headers.get("ETag");

            final long softExpire = now + SoftTtl;
            final long ttl = now + ModuleDataBinding.ttl;

            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = serverEtag;
            entry.softTtl = softExpire;
            entry.ttl = ttl;
            entry.serverDate = serverDate;
            entry.responseHeaders = headers;

            return entry;
        } else {
            return HttpHeaderParser.parseCacheHeaders(response);
        }
	}

    /**
     *
     * @param tag : the tag for canceling a request
     */
    public void cancel(Object tag)  {
        // Cancels requests carrying the tag, then applies a filter that returns true for every
        // request, so the whole queue is cancelled whatever the tag. The listener is told only
        // when both the queue and the tag are non-null.
        if (getRequestQueue() != null && tag != null) {
            getRequestQueue().cancelAll(tag);
            getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    Log.d(TAG, "cancel: " + request.getUrl());
                    return true;
                }
            });

            if(getOnModuleDataBindingListener() != null) {
                getOnModuleDataBindingListener().onModuleDataBindingCancel();
            }
        }
    }
    /**
     * Clear the web cache<br>
     * User toast
     */
	public void clearCache() {
		// Same as clearCache(true), which shows a confirmation toast.
		clearCache(true);
	}
    /**
     * Clear the web cache
     *
     * @param display : True is toast are displayed
     */
    public void clearCache(boolean display) {
        // After stop() the queue is null, so this clears nothing and shows no toast.
        if(getRequestQueue() != null) {
            getRequestQueue().getCache().clear();
            if(display) {
                Toast.makeText(getContext(), R.string.module_databinding_cache_reset_succeed, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Stop the web module, clear the query list and stop the queue.<br>
     * Call this method from your activity onStop method, to avoid further service leak, and maybe crash<br>
     */
	public void stop() {
        if(getRequestQueue() != null) {
            // Stops the dispatcher threads and drops the queue and batch. Only the constructor
            // builds a queue, so this instance does not send requests again.
            getRequestQueue().stop();
            setRequestList(null);
            setRequestQueue(null);
        }
    }
	
	/**
	 * Deserialize an xml file into an object
	 * 
     * @param file : file containing the xml
     * @param resultClass : result class
	 * @return result
	 */
	public static Object deserializeFile(File file, Class<?> resultClass) throws Exception {
        Object result = new Object();
        Serializer serializer = new Persister();
        // Simple XML's Persister builds a resultClass instance from the file; parse errors
        // propagate to the caller.
        result = serializer.read(resultClass, file);
        return result;
	}

    /**
     * Deserialize an xml stream into an object
     *
     * @param is : inputstream xml
     * @param resultClass : result class
     * @return result
     */
    public static Object deserializeFile(InputStream is, Class<?> resultClass) throws Exception {
        Object result = new Object();
        Serializer serializer = new Persister();
        // Same as the File variant, but reads from a stream that this method does not close.
        result = (Object) serializer.read(resultClass, is);
        return result;
    }
	
	
	/**
     * try to get file content
     *
     * @param file : file info
	 */
	public void tryToUseFileCache(final File file) {
		// Reads a stored XML file into the batch result class and reports it as a success that
		// counts toward the batch.
		try {
		    Serializer serializer = new Persister();
		    Object result = new Object();
		    result = (Object) serializer.read(getResultClass(), file);
		    if(getOnModuleDataBindingListener() != null) {
                // Passes the parsed object and its source file to the listener with the flag true.
                getOnModuleDataBindingListener().onModuleDataBindingSuccessFile(Object.class.cast(result), true, file);
                // Increments and check if all requests are done
                count++;
                // count is raised only when a listener exists. onModuleDataBindingSuccessAll fires
                // when count equals the list size; with two requests, that is the second result.
                if(getRequestList() != null && count == getRequestList().size()) {
                    getOnModuleDataBindingListener().onModuleDataBindingSuccessAll();
                }
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reportFileCacheFail();
		} catch (PersistenceException e) {
			Log.e(TAG,e.getLocalizedMessage());
			// A Simple XML parse failure is reported with the flag true and the request at index
			// count, the one whose result was not counted.
			if(getOnModuleDataBindingListener() != null) {getOnModuleDataBindingListener().onModuleDataBindingFail(getContext().getString(R.string.module_databinding_error_parsing),true, getRequestList().get(count));}
		} catch (Exception e) {
			e.printStackTrace();
			reportFileCacheFail();
		}
    }

	private void reportFileCacheFail() {
		if(getOnModuleDataBindingListener() != null) {
			// Reports the request at index count, the one whose result was not counted, or null
			// when there is no list or count is past its end.
			WZRequest request = (getRequestList() != null && count < getRequestList().size()) ? getRequestList().get(count) : null;
			getOnModuleDataBindingListener().onModuleDataBindingFail(getContext().getString(R.string.module_databinding_error_parsing), true, request);
		}
	}

	@Override
	public void onResponse(String response) {
		// Parsing runs on a MakeFinalParseThread given this instance and the raw body, off the
		// thread Volley delivers on, which is the main thread by default.
		new MakeFinalParseThread(this,response).start();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if(getOnModuleDataBindingListener() != null) {
			// Checks network problems first, then server problems; anything else is a generic
			// failure with the flag false. Every branch reports the request at index count.
			if(VolleyErrorHelper.isNetworkProblem(error)) {
                // A null list, as after stop(), passes null as the request in this branch.
                if (getRequestList() == null) {
                    getOnModuleDataBindingListener().onModuleDataBindingNetworkError(getContext().getString(R.string.module_databinding_error_network), null);
                } else {
                    getOnModuleDataBindingListener().onModuleDataBindingNetworkError(getContext().getString(R.string.module_databinding_error_network), getRequestList().get(count));
                }
            } else if(VolleyErrorHelper.isServerProblem(error)) {
                getOnModuleDataBindingListener().onModuleDataBindingServerError(VolleyErrorHelper.handleServerError(error, getContext()), getRequestList().get(count));
            } else {
                getOnModuleDataBindingListener().onModuleDataBindingFail(VolleyErrorHelper.getMessage(error,getContext()),false,getRequestList().get(count));
            }
		}
	}

    /***********************************************************************************************
     * GETTERS/SETTERS
     **********************************************************************************************/
    
	public OnModuleDataBindingListener getOnModuleDataBindingListener() {
		return onModuleDataBindingListener;
	}

	public void setOnModuleDataBindingListener(OnModuleDataBindingListener onModuleDataBindingListener) {
		this.onModuleDataBindingListener = onModuleDataBindingListener;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ArrayList<WZRequest> getRequestList() {
		return requestList;
	}

	public void setRequestList(ArrayList<WZRequest> requestList) {
		this.requestList = requestList;
	}

	public Class<?> getResultClass() {
		return resultClass;
	}

	public void setResultClass(Class<?> resultClass) {
		this.resultClass = resultClass;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public Cache getCache() {
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

    public void setFormat(Format format) { mFormat = format; }

    /**
     * Serializable, so storeRequest can write it with ObjectOutputStream. mTag becomes the Volley
     * tag used by cancel.
     */
    public static class WZRequest implements Serializable {
        protected String mUrl;
        protected String mTag;

        /**
         * Leaves both the url and the tag null.
         */
        public WZRequest() {}

        public WZRequest(String url) {
            this(url, null);
        }

        public WZRequest(String url, String tag) {
            mUrl = url;
            mTag = tag;
        }

        public String getTag() {
            return mTag;
        }
    }

    /**
     * Adds a params map. HashMap is Serializable, so storeRequest can write the whole request when
     * its keys and values are strings.
     */
    public static class WZParamRequest extends WZRequest {
        protected HashMap<String, String> mParams;

        public WZParamRequest(String url, HashMap<String, String> params) {
            super(url);
            mParams = params;
        }

        public HashMap<String, String> params() {
            return mParams;
        }

        public String url() {
            return mUrl;
        }
    }

    public void mustSaveFile(boolean b) { mMustSaveRawFile = b; }

    /**
     * Stores a request in a file
     *
     * @param request
     * @param destFolder
     */
    public static void storeRequest(WZParamRequest request, File destFolder) throws IOException {
        if(! destFolder.exists()) destFolder.mkdirs();

        // Names the file by the current time in milliseconds. While the names have the same number
        // of digits, their text order matches the order they were written in.
        File destFile = new File(destFolder, System.currentTimeMillis()+STORED_REQUEST_SUFFIX);

        FileOutputStream fos = new FileOutputStream(destFile);
        try {
            // The inner finally closes the object stream and the outer one closes the file stream,
            // so the file is released even if writeObject throws.
            ObjectOutputStream os = new ObjectOutputStream(fos);
            try {
                os.writeObject(request);
            } finally {
                os.close();
            }
        } finally {
            fos.close();
        }
    }

    /**
     * Polls a request from a folder
     *
     * @param destFolder
     * @return
     */
    public static WZParamRequest popStoredRequest(File destFolder) throws IOException, ClassNotFoundException {
        WZParamRequest request;
        // Lists only regular files ending in .wzreq. listFiles returns null if the folder does not
        // exist or cannot be read, which gives a null result below.
        File[] fList =  destFolder.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(STORED_REQUEST_SUFFIX);
            }
        });

        if(fList != null && fList.length > 0) {
            // Sorts by name, so the oldest stored request comes first and the folder acts as a
            // first-in, first-out queue.
            Arrays.sort(fList, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            File firstInFile = fList[0];

            FileInputStream fis = new FileInputStream(firstInFile);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                try {
                    // The cast throws ClassCastException if the file holds another type, such as a
                    // plain WZRequest. The exception propagates and the file is kept.
                    request = (WZParamRequest) is.readObject();
                } finally {
                    is.close();
                }
            } finally {
                fis.close();
            }

            // Reached only after a successful read, so a failed read leaves the file in place for
            // the next call.
            firstInFile.delete();
        } else {
            request = null;
        }

        return request;
    }

    public boolean mustSaveRawFile() {
        return mMustSaveRawFile;
    }

    public int getCount() {
        return count;
    }

    public Format getFormat() {
        return mFormat;
    }

    /**
     * Pre-increment: returns the count after adding one, e.g. 1 for the first result of a batch.
     */
    public int incrCount() {
        return ++count;
    }

    public void mustGoBackToUIThread(boolean mustGoBackToUIThread) {
        mMustGoBackToUIThread = mustGoBackToUIThread;
    }

    public boolean mustGoBackToUIThread() {
        return mMustGoBackToUIThread;
    }
}
