package com.lenovo.pay;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Points the pay cashier at the stand-in pay server (stubserver.PayServer) by its own setting: the
 * lds.cfg that ToolUtils.getPayServerAddress reads from external storage.
 */
public class PayWiring {

    public static void pointAt(String host) throws IOException {
        File files = new File(Environment.getExternalStorageDirectory(), "com.lenovo.ChangePayServerAddress/files");
        files.mkdirs();
        FileWriter cfg = new FileWriter(new File(files, "lds.cfg"));
        try {
            cfg.write("http://" + host + "/pay/\n");
        } finally {
            cfg.close();
        }
    }
}
