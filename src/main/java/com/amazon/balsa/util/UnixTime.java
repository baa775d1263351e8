/*
 * Holds a point in time as whole seconds since the epoch, with a conversion to milliseconds and
 * equality by that seconds value. parse accepts a Long, Date, DateTime or decimal String, and
 * raises IllegalArgumentException for any other type or any negative result.
 */
package com.amazon.balsa.util;

import balsa.internal.joda.time.DateTime;

import java.io.Serializable;
import java.util.Date;

public class UnixTime implements Serializable {
	private static final long serialVersionUID = 5400742116206675027L;

    private long time_; // in seconds from epoch

    public UnixTime() {
    	// Integer division truncates, e.g. 1500 ms becomes 1 second.
    	this(System.currentTimeMillis()/1000);
    }

    public UnixTime(long time) {
        this.time_ = time;
    }

    public long getTime() {
        return time_;
    }

    public long getTimeMillis() {
    	return time_ * 1000;
    }

    private void setTime(long time) {
        this.time_ = time;
    }

    public static UnixTime parse(Object obj) throws IllegalArgumentException {
        // -1 marks "not set": unsupported types and unparsable strings leave it in place, so the
        // check below rejects them; a Long of -5 is rejected the same way.
        UnixTime time = new UnixTime(-1l);

        if (obj instanceof Long) {
            time.setTime((Long)obj);
        } else if (obj instanceof Date) {
            time.setTime(((Date)obj).getTime()/1000);
        }  else if (obj instanceof DateTime) {
            time.setTime(((DateTime)obj).getMillis()/1000);
        } else if (obj instanceof String) {
            try {
                time.setTime(Long.parseLong((String)obj));
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        if (time.getTime() < 0) {
            throw new IllegalArgumentException(obj.toString());
        }
        return time;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit seconds into an int by XORing the high and low halves.
		result = prime * result + (int) (time_ ^ (time_ >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
        }
		if (obj == null) {
			return false;
        }
		if (getClass() != obj.getClass()) {
			return false;
        }
		UnixTime other = (UnixTime) obj;
		if (time_ != other.time_) {
			return false;
        }
		return true;
	}

	@Override
	public String toString() {
		return "UnixTime [time=" + time_ + "]";
	}
}
