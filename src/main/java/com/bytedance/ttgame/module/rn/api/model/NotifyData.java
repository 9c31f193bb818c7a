/*
 * One activity's id with its notify data. The nested Notify starts as an empty object, so a new
 * NotifyData never has a null notify.
 */
package com.bytedance.ttgame.module.rn.api.model;

/** Red-dot data of one activity. */
public class NotifyData {
    public String id;
    public Notify notify = new Notify();

    public static class Notify {
        public int count;
        public int type;
        public String custom;
    }
}
