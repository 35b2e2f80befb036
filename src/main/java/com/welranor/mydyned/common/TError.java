/*
 * Lists the outcomes an operation can report, each tied to a fixed integer code: zero means
 * success and every failure has a negative code from -1 to -14. Number() exposes the code for
 * callers that compare or pass on integers. toString() maps each constant to a readable message
 * through a switch.
 */
package com.welranor.mydyned.common;

public enum TError 
{
    /** Success */
    EErrNone(0),
    /** Out of memory */
    EErrOutOfMemory(-1),
    /** Argument is of incorrect type */
    EErrIncorrectType(-2),
    /** Not found */
    EErrNotFound(-3),
    /** I/O error */
    EErrIo(-4),
    /** Not supported */
    EErrNotSupported(-5),
    /** Aready exists */
    EErrAlreadyExists(-6),
    /** Unable to connect*/
    EErrCannotConnect(-7),
    /** Unable to stream */
    EErrStream(-8),
    /** Bad response */
    EErrBadResponse(-9),
    /** Illegal structure */
    EErrIllegalStructure(-10),
    /** Access denied */
    EErrAccessDenied(-11),
    /** Session expired */
    EErrSessionExpired(-12),
    /** General error */
    EErrGeneral(-13),
    /** Server error */
    EErrServer(-14);
    
    /**
     * Set once by the constructor from the value in each constant's declaration.
     */
    private final int mNumber;
    TError(int aNumber) 
    { 
        mNumber = aNumber; 
    }

    /**
     * Returns the code given in the declaration, for example -3 for EErrNotFound and 0 for
     * EErrNone.
     */
    public int Number() 
    { 
        return mNumber; 
    }

    /**
     * Overriding toString means logging and string concatenation show these messages rather than
     * the constant names; name() still returns the declared name. The fallback text is returned
     * only for a constant without a case, and each current constant has one.
     */
    public String toString()
    {
    	String ret = "Unknown Error";
    	
    	switch(this)
    	{
    		case EErrNone:{
    			ret = "Success";
    		}break;
    		
    		case EErrOutOfMemory:{
    			ret = "Out of Memory";
    		}break;
    		
    		case EErrIncorrectType:{
    			ret = "Incorrect Type";
    		}break;
    		
    		case EErrNotFound:{
    			ret = "Not Found";
    		}break;
    		
    		case EErrIo:{
    			ret = "I/O Error";
    		}break;

    		case EErrNotSupported:{
    			ret = "Not Supported";
    		}break;

    		case EErrAlreadyExists:{
    			ret = "Already Exists";
    		}break;

    		case EErrCannotConnect:{
    			ret = "Cannot connect";
    		}break;

    		case EErrStream:{
    			ret = "Unable to stream";
    		}break;

    		case EErrBadResponse:{
    			ret = "Bad response";
    		}break;

    		case EErrIllegalStructure:{
    			ret = "Illegal structure";
    		}break;

    		case EErrAccessDenied:{
    			ret = "Access denied";
    		}break;
    		
    		case EErrSessionExpired:{
    			ret = "Session expired";
    		}break;
    		
    		case EErrGeneral:{
    			ret = "General Error";
    		}break;
    		
    		case EErrServer:{
    			ret = "Error in server side";
    		}break;
    	}
    	return ret;
    }
}
