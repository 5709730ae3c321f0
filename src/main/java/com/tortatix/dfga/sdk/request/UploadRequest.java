package com.tortatix.dfga.sdk.request;

import com.tortatix.dfga.sdk.pool.EventProcessorPool;
import com.tortatix.dfga.sdk.service.ServiceAction;

/**
 * Ordered by priority, then by sequence number for FIFO within a priority.
 */
public class UploadRequest<T> implements Comparable {

    /**
     * 处理哪种事件，见ServiceAction
     */
    private ServiceAction eventType = ServiceAction.CLIENT_AND_MONITOR;

    /**
     * Sequence number of this request, used to enforce FIFO ordering.
     */
    private Integer mSequence;

    /**
     * The request queue this request is associated with.
     */
    private EventProcessorPool mRequestQueue;

    /**
     * Whether or not this request has been canceled.
     */
    private boolean mCanceled = false;

    /**
     * An opaque token tagging this request.
     */
    private Object mTag;

    /**
     * The event type given here replaces the CLIENT_AND_MONITOR default.
     */
    public UploadRequest(ServiceAction eventType) {
        this.eventType = eventType;
    }

    /**
     * Compares this request's priority to another's.
     *
     * @param other The other request to compare.
     * @return A negative result if this request is of higher priority than the
     * other; a positive result if this request is of lower priority than
     * the other, or the sequence difference if they have the same priority
     * (so FIFO ordering is used).
     */
    public int compareByPriority(UploadRequest<T> other) {
        // getPriority() may be overridden, so each side is read through its own override.
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.mSequence - other.mSequence :
                right.ordinal() - left.ordinal();
    }

    public ServiceAction getEventType() {
        return eventType;
    }

    public final void setSequence(int sequence) {
        this.mSequence = sequence;
    }

    public void setRequestQueue(EventProcessorPool requestQueue) {
        this.mRequestQueue = requestQueue;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * The tag argument is not used; finish only detaches from the queue when one was set.
     */
    public void finish(final String tag) {
        if (mRequestQueue != null) {
            mRequestQueue.removeEvent(this);
        }
    }

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * The argument must be an UploadRequest or the cast throws ClassCastException; mSequence must
     * be set on both sides first, since unboxing a null sequence throws NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        UploadRequest<T> other = (UploadRequest<T>) another;
        return compareByPriority(other);
    }

    @Override
    public String toString() {
        return "UploadRequest{" +
                "mEventType=" + eventType +
                ", mSequence=" + mSequence +
                ", mRequestQueue=" + mRequestQueue +
                ", mCanceled=" + mCanceled +
                ", mTag=" + mTag +
                '}';
    }
}
