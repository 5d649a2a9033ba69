/*
 * JSON holder for the status reply. The no-arg constructor serves deserialization; the other
 * builds a status locally and leaves expire_time at 0.
 */
package com.talririo.smartcall.oss;

/**
 * Cloud-storage service state of one device ("data" of the status reply).
 * service_status: 0 free activation available, 1 not purchased, 2 opened, 3 expired.
 */
public class CloudStatus {
    public int service_status;
    /** End of the service, in seconds. */
    public long expire_time;

    public CloudStatus() {
    }

    public CloudStatus(int service_status) {
        this.service_status = service_status;
    }

    @Override
    public String toString() {
        return "CloudStatus{service_status=" + service_status + ", expire_time=" + expire_time + '}';
    }
}
