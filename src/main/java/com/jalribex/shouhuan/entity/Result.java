package com.jalribex.shouhuan.entity;

/**
 * 服务器返回的 JSON: {"msgCode":1,"data":...}. msgCode 1 ok, 2 fail, 5 wrong parameter.
 */
public class Result<T> {

	private int msgCode;
	private T data;

	public int getMsgCode() {
		return msgCode;
	}

	public T getData() {
		return data;
	}

	@Override
	public String toString() {
		return "Result{msgCode=" + msgCode + ", data=" + data + "}";
	}
}
