package com.mob.tools;

import java.util.HashMap;

/** Stand-in for the SDK page type (outside code that can't be had) that receives a page's result. */
public class FakeActivity {
	public void onResult(HashMap<String, Object> data) {
	}
}
