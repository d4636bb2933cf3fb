package com.zendatia;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileData {
    //保存文本到应用私有文件
    public static void saveText(Context context, String name, String text) {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //读取文本，没有文件时返回""
    public static String openText(Context context, String name) {
        try (InputStream in = context.openFileInput(name)) {
            return MyRequest.readAll(in);
        } catch (IOException e) {
            return "";
        }
    }
}
