// Stands in for the game SDK's login event (posted on EventBus after a sign-in).
package com.bytedance.ttgame.rocketapi.account.internal;

public class LoginEvent {
}
