/*
 * Built through Builder and unchanged afterwards. The constructor fills in defaults: the app's
 * download folder for a missing dir, and EMPTY for a missing file type. StreamCore downloads
 * getPrimaryLink into getFile, uses getFileType to decide on unpacking and getNotification for
 * progress, while OrderManager deletes getFile. An order with no link throws on getPrimaryLink,
 * and one with a suffix but no name throws in getFileName.
 */
package com.welvavan.controller.stream.order;

import com.welvavan.AppPaths;
import com.welvavan.controller.stream.channel.Suffix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A download: the links to fetch, the file to write (dir and name, the suffix added when the name
 * lacks it) and what the file is. The first link is the primary one, which is downloaded; the
 * second, when there is one, is the secondary link, else the primary link serves as both.
 */
public class Order {
    public enum OrderType {
        GAME,
        RING,
        VERSION,
        THEME
    }

    private final String dir;
    private final String name;
    private final Suffix suffix;
    private final FileType fileType;
    private final OrderType orderType;
    private final OrderNotification notification;
    private final String signature;
    private final List<Link> links;

    private Order(Builder builder) {
        // The default folder is read once, when the order is built.
        dir = builder.dir != null ? builder.dir : AppPaths.getDownloadDir();
        name = builder.name;
        suffix = builder.suffix;
        fileType = builder.fileType != null ? builder.fileType : FileType.EMPTY;
        orderType = builder.orderType;
        notification = builder.notification;
        signature = builder.signature;
        // Copied, so links added to the builder later do not change this order.
        links = new ArrayList<>(builder.links);
    }

    public String getDir() {
        return dir;
    }

    /** The name of the file on disk: the order's name, with the suffix's extension unless it ends with it. */
    public String getFileName() {
        if (suffix == null) {
            return name;
        }
        // With suffix APK, game becomes game.apk and game.apk stays as it is; the check is
        // case-sensitive, so game.APK becomes game.APK.apk.
        String extension = "." + suffix.getExtension();
        return name.endsWith(extension) ? name : name + extension;
    }

    /**
     * A new File on each call, naming where the file goes whether or not it exists yet.
     */
    public File getFile() {
        return new File(dir, getFileName());
    }

    public FileType getFileType() {
        return fileType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public OrderNotification getNotification() {
        return notification;
    }

    /** The expected signature of the package the order downloads, or null. */
    public String getSignature() {
        return signature;
    }

    /**
     * Throws IndexOutOfBoundsException when no link was added.
     */
    public Link getPrimaryLink() {
        return links.get(0);
    }

    public Link getSecondaryLink() {
        return links.size() > 1 ? links.get(1) : links.get(0);
    }

    @Override
    public String toString() {
        return getPrimaryLink() + " -> " + getFile();
    }

    public static class Builder {
        private String dir;
        private String name;
        private Suffix suffix;
        private FileType fileType;
        private OrderType orderType;
        private OrderNotification notification;
        private String signature;
        private final List<Link> links = new ArrayList<>();

        /** The folder of the file; the app's download folder when not set. */
        public Builder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSuffix(Suffix suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder setFileType(FileType fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder setOrderType(OrderType orderType) {
            this.orderType = orderType;
            return this;
        }

        public Builder setNotification(OrderNotification notification) {
            this.notification = notification;
            return this;
        }

        public Builder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Links keep the order they are added in, so the first one added becomes the primary link.
         */
        public Builder addLink(String url, Link.ReaderType readerType) {
            links.add(new Link(url, readerType));
            return this;
        }

        /**
         * Nothing is checked here; one builder can build several orders, each with its own copy of
         * the links.
         */
        public Order build() {
            return new Order(this);
        }
    }
}
