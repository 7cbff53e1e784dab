/*
 * Outcome of a recognize call; only SuccessResult uses Success.
 */
package com.velbetec.speechtrainer.mrcp;

public enum MrcpResultCode {
	Success,
	MrcpNoInputTimeout,
	MrcpCantRecognize,
	MrcpClientError,
	MrcpClientDead,
	MrcpServerError,
	MrcpUnknownError,
}
