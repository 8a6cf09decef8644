// Stand-in for Umeng update's UpdateResponse (only named as a type by the app).
package com.umeng.update;

public class UpdateResponse {
}
