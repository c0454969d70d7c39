// Stand-in for WeChat's SendMessageToWX: its Req carries a message to a scene (0 chat, 1 Moments).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
