package com.epson.homecraftlabel.net;

public interface INetResult {
    /**
     * ネット通信が正常にできた場合に呼び出されるメソッド。
     * @param code レスポンスコード。
     * @param message レスポンスデータ（JSON）。
     */
    public void onSuccess(int code, String message);

    /**
     * ネット通信が正常にできない場合に呼び出されるメソッド。
     */
    public void onError();
    
    /**
     * No connection helper in EpsonURL calls this; they only call onSuccess and onError.
     */
    public void onTimeout();
}
