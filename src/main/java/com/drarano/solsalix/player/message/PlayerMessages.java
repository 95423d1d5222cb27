package com.drarano.solsalix.player.message;

/**
 * Codes the player reports about camera connection and readiness.
 */
public final class PlayerMessages {
	/**
	 * MessageCode 定义。
	 */
	public enum MessageCode {
		/**
		 * 摄像机离线
		 */
		MSG_OFFLINE_ON,
		/**
		 * 摄像机从离线恢复
		 */
		MSG_OFFLINE_OFF,
		/**
		 * 链接失败
		 */
		MSG_CONNECT_FAIL,
		/**
		 * 正在链接
		 */
		MSG_CONNECTING,
		/**
		 * 关闭对话框
		 */
		MSG_CLOSEDLG,
		/**
		 * 准备好可播放状态
		 */
		MSG_READY_PLAY,
		/**
		 * 关闭全屏控制
		 */
		MSG_CLOSEFULLSCREEN
	}
}
