package com.example.infoshow;

import java.util.List;

/**
 * One snapshot of the gas analyser, as its JSON reply gives it.
 */
public class DataBean {
    private String timeStamp;
    private DeviceBean device;
    private List<ChannelsBean> channels;
    private List<PropertiesBean> properties;

    public String getTimeStamp() {
        return timeStamp;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public List<ChannelsBean> getChannels() {
        return channels;
    }

    public List<PropertiesBean> getProperties() {
        return properties;
    }

    public static class DeviceBean {
        private String name;
        private String serial;

        public String getName() {
            return name;
        }

        public String getSerial() {
            return serial;
        }
    }

    public static class ChannelsBean {
        private NameBean type;
        private NameBean unit;
        private List<NameBean> values;

        public NameBean getType() {
            return type;
        }

        public NameBean getUnit() {
            return unit;
        }

        /**
         * The first value's description is the channel's reading.
         */
        public List<NameBean> getValues() {
            return values;
        }
    }

    public static class PropertiesBean {
        private String description;
        private List<NameBean> values;

        public String getDescription() {
            return description;
        }

        public List<NameBean> getValues() {
            return values;
        }
    }

    /**
     * A channel's type, unit or value, and a property's value: each a name and a description.
     */
    public static class NameBean {
        private String name;
        private String description;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
