package com.talririo.smartcall.entity.msg.rsp;

/**
 * Stranger (unknown face) list handed to FaceOperationPresenter.FaceFigureResult.onStrangerListReady;
 * nothing produces or reads one yet, so it has no content.
 */
public class StrongerRsp {
}
