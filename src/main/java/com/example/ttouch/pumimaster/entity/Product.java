/*
 * Holds one chosen service line, with its names, unit price and quantity kept as strings, and a
 * subtotal string that setPrice recomputes through Tools.formatMoney.
 */
package com.example.ttouch.pumimaster.entity;

import com.example.ttouch.pumimaster.utils.Tools;

/**
 * 已选的服务项目：单价、数量与小计
 */
public class Product {
    private String name_cn;
    private String name_en;
    private String each_price;
    private String amount = "1";
    private String price;

    public Product(String name_cn, String name_en, String price) {
        this.name_cn = name_cn;
        this.name_en = name_en;
        this.each_price = price;
        // With the default amount of "1", the first subtotal is just the unit price with two
        // decimals.
        setPrice();
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getName_en() {
        return name_en;
    }

    public String getEach_price() {
        return each_price;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * This does not update price, so call setPrice afterwards.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    /**
     * 小计 = 数量 × 单价，保留两位小数
     */
    public void setPrice() {
        // For example, each_price "12.5" with amount "3" gives 37.5, stored as "37.50"; a
        // non-integer amount throws NumberFormatException.
        price = Tools.formatMoney(Integer.parseInt(amount) * Double.parseDouble(each_price));
    }
}
