/*
 * Loads config.properties from the classpath root once, on the first getInstance call, and answers
 * key lookups from it; getProperty returns null for any key the file lacks or when the file was
 * not found.
 */
package com.ixvavel.sixninexiu.view;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 打包时写入的配置（如渠道），从类路径根目录的 config.properties 读取；文件不存在时各项为 null。
 */
public class PropertiesConfig {

    private static final String FILE_NAME = "/config.properties";
    private static PropertiesConfig instance;

    private final Properties properties = new Properties();

    private PropertiesConfig() {
        InputStream in = PropertiesConfig.class.getResourceAsStream(FILE_NAME);
        if (in != null) {
            try {
                properties.load(in);
            } catch (IOException e) {
                // A read error is only printed; the instance is still created.
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create and load only one instance.
     */
    public static synchronized PropertiesConfig getInstance() {
        if (instance == null) {
            instance = new PropertiesConfig();
        }
        return instance;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
