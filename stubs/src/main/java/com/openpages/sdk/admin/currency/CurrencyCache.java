// Stand-in for the platform's currency cache: the currencies of the currencies seed and their exchange rate history.
package com.openpages.sdk.admin.currency;

import com.openpages.sdk.cache.SeedReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CurrencyCache {

    /**
     * Seed lines "id = ISO | name | symbol | decimals [| base] [| enabled] [| rate=R]": the id is the
     * number stored in a currency field's local code; a rate applies from the start of time.
     */
    static final String SEED = "admin-currencies.txt";

    private static Map<CurrencyId, Currency> currencies;
    private static final Map<CurrencyId, List<ExchangeRate>> RATES = new LinkedHashMap<CurrencyId, List<ExchangeRate>>();
    private static Date lastModified = new Date();

    private CurrencyCache() {
    }

    private static synchronized Map<CurrencyId, Currency> currencies() {
        if (currencies == null) {
            Map<CurrencyId, Currency> loaded = new LinkedHashMap<CurrencyId, Currency>();
            for (String line : SeedReader.lines(SEED)) {
                String[] kv = SeedReader.keyValue(line);
                String[] parts = kv[1].split("\\|");
                List<String> flags = new ArrayList<String>();
                String rate = null;
                for (int i = 4; i < parts.length; i++) {
                    String flag = parts[i].trim();
                    if (flag.startsWith("rate=")) {
                        rate = flag.substring(5);
                    }
                    flags.add(flag);
                }
                boolean base = flags.contains("base");
                Currency currency = new Currency(new CurrencyId(Long.parseLong(kv[0])), parts[0].trim(),
                        parts[1].trim(), parts[2].trim(), Integer.parseInt(parts[3].trim()), base,
                        base || flags.contains("enabled"));
                loaded.put(currency.getCurrencyId(), currency);
                List<ExchangeRate> history = new ArrayList<ExchangeRate>();
                if (base || rate != null) {
                    ExchangeRate first = new ExchangeRate();
                    first.setCurrencyId(currency.getCurrencyId());
                    first.setRate(base ? 1.0 : Double.parseDouble(rate));
                    first.setAsOfDate(new Date(0));
                    history.add(first);
                }
                RATES.put(currency.getCurrencyId(), history);
            }
            currencies = loaded;
        }
        return currencies;
    }

    public static Date getLastModified() {
        return lastModified;
    }

    /** Every currency, or the enabled ones only. */
    public static synchronized List<Currency> getCurrencies(boolean onlyEnabled) {
        List<Currency> found = new ArrayList<Currency>();
        for (Currency currency : currencies().values()) {
            if (!onlyEnabled || currency.getIsEnabled()) {
                found.add(currency);
            }
        }
        return found;
    }

    public static Currency getCurrency(CurrencyId currencyId) {
        Currency currency = currencies().get(currencyId);
        if (currency == null) {
            throw new CurrencyNotFoundException(currencyId);
        }
        return currency;
    }

    public static Currency getCurrency(String isoCode) {
        for (Currency currency : currencies().values()) {
            if (currency.getIsoCode().equalsIgnoreCase(isoCode)) {
                return currency;
            }
        }
        throw new CurrencyNotFoundException(isoCode);
    }

    public static Currency getBaseCurrency() {
        for (Currency currency : currencies().values()) {
            if (currency.getIsBase()) {
                return currency;
            }
        }
        throw new CurrencyNotFoundException("base");
    }

    public static synchronized void setEnabled(CurrencyId currencyId, boolean enabled) {
        getCurrency(currencyId).setIsEnabled(enabled);
        lastModified = new Date();
    }

    /** The rates of a currency, oldest first. */
    public static synchronized List<ExchangeRate> getHistory(CurrencyId currencyId) {
        getCurrency(currencyId);
        return new ArrayList<ExchangeRate>(RATES.get(currencyId));
    }

    /** The rate that applies on a date. */
    public static synchronized ExchangeRate getExchangeRate(CurrencyId currencyId, Date date) {
        ExchangeRate found = null;
        for (ExchangeRate rate : getHistory(currencyId)) {
            if (!rate.getStartDate().after(date)) {
                found = rate;
            }
        }
        if (found == null) {
            throw new ExchangeRateException(currencyId, date);
        }
        return found;
    }

    public static ExchangeRate getCurrentExchangeRate(CurrencyId currencyId) {
        return getExchangeRate(currencyId, new Date());
    }

    /** Adds rates; each ends the rate before it. */
    public static synchronized void addRates(List<ExchangeRateSummary> rates) {
        for (ExchangeRateSummary summary : rates) {
            List<ExchangeRate> history = RATES.get(getCurrency(summary.getCurrencyId()).getCurrencyId());
            Date from = summary.getAsOfDate() != null ? summary.getAsOfDate() : new Date();
            ExchangeRate rate = new ExchangeRate();
            rate.setCurrencyId(summary.getCurrencyId());
            rate.setRate(summary.getRate());
            rate.setAsOfDate(from);
            if (!history.isEmpty()) {
                history.get(history.size() - 1).setEndDate(from);
            }
            history.add(rate);
        }
        lastModified = new Date();
    }
}
