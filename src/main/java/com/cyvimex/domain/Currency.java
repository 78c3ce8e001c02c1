/*
 * Holds one currency record, with plain accessors over nullable fields and no checks on the code
 * or symbol.
 */
package com.cyvimex.domain;

import java.io.Serializable;

public class Currency implements Serializable {
	private Integer currencyId;
	/**
	 * Kept separate from currencyId; nothing here ties the two together or checks the format.
	 */
	private String code;
	private String currencyName;
	private String symbol;

	public String getCode() {
		return code;
	}

	public Integer getCurrencyId() {
		return currencyId;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCurrencyId(Integer currencyId) {
		this.currencyId = currencyId;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
