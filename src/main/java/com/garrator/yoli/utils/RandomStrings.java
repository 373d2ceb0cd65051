/*
 * Builds a random string of letters and digits with the requested length; zero or less gives an
 * empty string.
 */
package com.garrator.yoli.utils;

import java.util.Random;

public class RandomStrings {

    /**
     * 生成指定长度的随机字符串
     */
    public static String randomAlphanumeric(int count) {
        Random ra = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // Each position picks uppercase, lowercase or digit with equal chance, so digits make
            // up about a third.
            int type = ra.nextInt(3);
            switch (type) {
                case 0:
                    //生成A-Z间随机的一个数，可以转换成大写字母
                    int e = (int) Math.round(Math.random() * 25 + 65);
                    sb.append(String.valueOf((char) e));
                    break;
                case 1:
                    //生成a-z间随机的一个数,可以转换成小写字母
                    int f = (int) Math.round(Math.random() * 25 + 97);
                    sb.append(String.valueOf((char) f));
                    break;
                case 2:
                    //生成0-9随机的一个数
                    sb.append(String.valueOf(new Random().nextInt(10)));
                    break;
            }
        }
        return sb.toString();

    }

}
