/*
 * Carries one flag telling whether the user is logged in.
 */
package com.bytedance.ttgame.rn.model;

public class RnLoginBean {
    public boolean is_login;
}
