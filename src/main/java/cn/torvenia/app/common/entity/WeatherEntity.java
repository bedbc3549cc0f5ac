/*
 * Holds the weather reply: success and msg, plus a data block with temperature, weather text and
 * an icon URL, all strings read through getters only.
 */
package cn.torvenia.app.common.entity;

/**
 * 天气(getWeatherInfo)
 */
public class WeatherEntity {

    private String success;
    private String msg;
    private DataBean data;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * temperature温度 weather天气 dayPictureUrl天气图标
     */
    public static class DataBean {

        /**
         * Stored as text; nothing here converts it to a number.
         */
        private String temperature;
        private String weather;
        private String dayPictureUrl;

        public String getTemperature() {
            return temperature;
        }

        public String getWeather() {
            return weather;
        }

        public String getDayPictureUrl() {
            return dayPictureUrl;
        }
    }
}
