package com.welranor.mydyned.http;

/**
 * Holds a request result as given: the HTTP status or a negative local error code, the body bytes
 * (possibly null) and the content type.
 */
public class NHttpResponse {
	private int mStatus = 0;
	private byte[] mContent;
	private String mContentType;
	
	public NHttpResponse(int aStatus, byte[] aContent, String aContentType) {
		mStatus = aStatus;
		mContent = aContent;
		mContentType = aContentType;
	}
	
	public int Status() 
	{ 
		return mStatus; 
	}
	
	public byte[] Content() 
	{ 
		return mContent; 
	}
	
	public String ContentType() 
	{ 
		return mContentType ;
	}

}
