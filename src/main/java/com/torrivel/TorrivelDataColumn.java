package com.torrivel;

import java.io.Serializable;

/**
 * <p>
 * 이 클래스는 <font face="courier" color="red"><b>TorrivelDataSet</b></font>의 컬럼을 구성한다.
 * <font face="courier"><b>TorrivelDataSet</b></font>는 여러개의<br>
 * 컬럼을 프로그램상에서 관리하여야 하는 데, 컬럼의 속성을 가지는 class가<br>
 * 바로, <font face="courier"><b>TorrivelDataColumn</b></font>이다.
 * </p>
 * <p>
 * 컬럼의 이름, 타입, 크기, Key 타입, 소수점 길이, 그리고 반올림 형식을<br>
 * 가지고 있으므로 반환값으로 컬럼의 이름과 컬럼의 소수점 길이가 어떻게 되는지 알 수 있다.
 * </p>
 */
public class TorrivelDataColumn implements Serializable {
    public static final int TB_NORMAL = 0;

    public static final int TB_NOTNULL = 1;

    public static final int TB_KEY = 3;

    public static final int TB_DECIMAL = 4;

    public static final int TB_SEQUENCE = 7;

    public static final int TB_BLOB = 9;

    public static final int TB_URL = 10;

    public static final int TB_CONSTANT = 15;

    /**
     * Each TB_SEC_* code below is TB_SECURITY plus a plain code: 241 = 240 + 1, 242 = 240 + 2, 244
     * = 240 + TB_DECIMAL, 249 = 240 + TB_BLOB, 250 = 240 + TB_URL.
     */
    public static final int TB_SECURITY = 240;

    public static final int TB_SEC_STRING = 241;

    public static final int TB_SEC_INT = 242;

    public static final int TB_SEC_DECIMAL = 244;

    public static final int TB_SEC_BLOB = 249;

    public static final int TB_SEC_URL = 250;

    public static final String TYPE_INT = "INT";

    public static final String TYPE_NUMBER = "NUMBER";

    public static final String TYPE_STRING = "STRING";

    public static final String TYPE_DECIMAL = "DECIMAL";

    public static final char ROUND = 'R';

    public static final char FLOOR = 'F';

    public static final char CEIL = 'C';

    public static final int TB_STRING = 1;

    /**
     * TB_INT and TB_NUMBER share the value 2, so a column type cannot tell them apart. TB_STRING
     * equals TB_NOTNULL, so read each code against the field it is stored in.
     */
    public static final int TB_INT = 2, TB_NUMBER = 2;

    private String colName;

    private int colType;

    private int size;

    private int dec;

    private int keyType;

    private char roundMode;

    /**
     * 새로운 <code>TorrivelDataColumn</code>를 생성한다.<br>
     */
    public TorrivelDataColumn(String name, int type) {
        this(name, type, 0);
    }

    /**
     * 새로운 <code>TorrivelDataColumn</code>를 생성한다.<br>
     */
    public TorrivelDataColumn(String name, int type, int size) {
        // Without a dec argument the decimal length is -1. This also applies to the two-argument
        // constructor that chains here.
        this(name, type, size, -1, 0);
    }

    /**
     * 새로운 <code>TorrivelDataColumn</code>를 생성한다.<br>
     */
    public TorrivelDataColumn(String name, int type, int size, int dec) {
        // The int literal 0 selects the keyType constructor, not the char round one.
        this(name, type, size, dec, 0);
    }

    /**
     * 새로운 <code>TorrivelDataColumn</code>를 생성한다.
     */
    public TorrivelDataColumn(String name, int type, int size, int dec, char round) {
        // A char fifth argument picks this constructor, with key type 0. An int fifth argument is
        // taken as key type instead.
        this(name, type, size, dec, 0, round);
    }

    /**
     * 새로운 <code>TorrivelDataColumn</code>를 생성한다.
     */
    public TorrivelDataColumn(String name, int type, int size, int dec, int keyType) {
        this(name, type, size, dec, keyType, (char) 0);
    }

    /**
     * 새로운 <code>TorrivelDataColumn</code>를 생성한다.
     */
    public TorrivelDataColumn(String colName, int colType, int size, int dec, int keyType, char roundMode) {
        this.colName = colName;
        this.colType = colType;
        this.size = size;
        this.dec = dec;
        this.keyType = keyType;

        // Round mode 0 means none was given, and the field then keeps char 0.
        if (roundMode != 0) {
            this.roundMode = roundMode;
        }

    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDec(int dec) {
        this.dec = dec;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setRoundMode(char roundMode) {
        this.roundMode = roundMode;
    }

    /**
     * type 을 리턴한다.
     */
    public int getColType() {
        return colType;
    }

    /**
     * 데이터 Column의 이름을 리턴한다.
     */
    public String getColName() {
        return this.colName;
    }

    /**
     * 데이터 Column 의 Key 타입을 리턴한다.
     */
    public int getKeyType() {
        return this.keyType;
    }

    /**
     * 데이터 Column 의 length 를 리턴한다.
     */
    public int getSize() {
        return this.size;
    }

    /**
     * 데이터 Column의 dec 길이 리턴한다.
     */
    public int getDec() {
        return this.dec;
    }

    /**
     * 소수점 반올림 형식을 리턴한다.
     */
    public char getRoundMode() {
        return this.roundMode;
    }

}
