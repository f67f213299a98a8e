/*
 * Drives a session with a bank's retail web site over a chain of asynchronous HTTP requests, and
 * scrapes its HTML pages with Jsoup into a balance and a list of transaction records. Every
 * response listener calls updateReferer before checking the status, so each fetched page becomes
 * the referer of the next request. openLoginPage must succeed before login, because its listener
 * sets the loginUrl that login posts to. fetchStatements then walks the menu, account list,
 * account detail, history form and statement pages in that order, each step starting from the
 * previous one's onStep. Values found along the way are kept for later steps: accountId, balance,
 * and the account selection rewritten in settings.
 */
package com.lanrovel.cekduit.bank.session;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import com.lanrovel.cekduit.model.bank.BankTransactionData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MandiriBankScraper extends AbstractBankCollector {

    /**
     * Constructor
     * @param  settings Session settings
     * @param baseUrl Bank URL
     */
    public MandiriBankScraper(SessionConfig settings, String baseUrl) {
        // Settings and base URL go to the parent; the request methods below read them back as
        // settings and baseUrl.
        super(settings, baseUrl);
    }

    /**
     * Fetch account statement and return the parsed statements.
     * @param callback
     */
    private void fetchStatement(final StatementCallback callback) {
        // Runs only after fetchTrxHistoryForm has replaced the account selection in settings with
        // the form's option value, which is sent here as fromAccountID.
        throttle();

        // Both bounds come from settings and are sent as separate day, month and year fields, with
        // no zero padding, so the fifth day goes as "5".
        Calendar fromDate = settings.getFromDate();
        Calendar toDate = settings.getToDate();
        Map<String, String> params = new HashMap<>();
        params.put("action", "result");
        params.put("fromAccountID", settings.getAccountSelect());
        params.put("searchType", "R");
        params.put("fromDay", Integer.toString(fromDate.get(Calendar.DAY_OF_MONTH)));
        // Calendar months count from zero, so January (0) is sent as 1; the same applies to
        // toMonth below.
        params.put("fromMonth", Integer.toString(fromDate.get(Calendar.MONTH)+1));
        params.put("fromYear", Integer.toString(fromDate.get(Calendar.YEAR)));
        params.put("toDay", Integer.toString(toDate.get(Calendar.DAY_OF_MONTH)));
        params.put("toMonth", Integer.toString(toDate.get(Calendar.MONTH)+1));
        params.put("toYear", Integer.toString(toDate.get(Calendar.YEAR)));
        params.put("sortType", "Date");
        params.put("orderBy", "ASC");

        // Posts the search form with its parameters URL-encoded in the body; the statement
        // listener parses the result and reports to the caller's callback.
        AndroidNetworking
                .post(baseUrl + "/retail/TrxHistoryInq.do")
                .setOkHttpClient(client())
                .addHeaders(settings.getHeaders())
                .addHeaders("Referer", referer)
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addBodyParameter(params)
                .setPriority(Priority.IMMEDIATE)
                .setExecutor(executor)
                .build()
                .getAsOkHttpResponse(createStatementCallback(callback));
    }

    /**
     * Build the listener for the account statement response.
     * @return OkHttpResponseListener
     */
    private OkHttpResponseListener createStatementCallback(final StatementCallback callback) {
        return new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                // Network-level errors arrive here instead of onResponse, and only their message
                // is kept.
                callback.onFailure(new RuntimeException(anError.getMessage()));
            }

            @Override
            public void onResponse(Response response) {
                // The referer advances before the status check, so even a failed page becomes the
                // referer of the next request.
                updateReferer(response);

                // isSuccessful is false for any status outside 200 to 299, which ends the chain
                // here.
                if (!response.isSuccessful()) {
                    callback.onFailure(new RuntimeException("Mandiri : Account statement page request failed."));
                    return;
                }

                ResponseBody body = response.body();

                if (body != null) {
                    try {
                        // body.string() can be read only once, so the text is kept in result while
                        // scripts and then styles are stripped from it.
                        String result = stripScripts(body.string());
                        result = stripStyles(result);
                        final List<BankTransactionData> parsedStatements = parseStatement(result);

                        // An empty list still counts as success: a page without the statement
                        // table gives no entries rather than a failure.
                        callback.onSuccess(parsedStatements);
                    } catch (IOException e) {
                        callback.onFailure(new RuntimeException("Mandiri : Unable to get Account statement response body."));
                    } catch (IndexOutOfBoundsException | NullPointerException | NumberFormatException e) {
                        // A row that parseStatement cannot read fails the statement.
                        callback.onFailure(new RuntimeException("Mandiri : Unable to read Account statement row."));
                    }
                } else {
                    callback.onFailure(new RuntimeException("Mandiri : Account statement page no response body."));
                }
            }
        };
    }

    /**
     * Parse account statement
     * @param html String
     * @return List
     */
    private List<BankTransactionData> parseStatement(String html) {
        List<BankTransactionData> transactionDataList = new ArrayList<>();
        // getElementsByTag walks the whole document in order, so a table nested inside another
        // also counts toward the index.
        Elements tableElements = Jsoup.parse(html).getElementsByTag("table");

        // The statement sits in the fifth table of the page. A page with fewer tables, such as a
        // notice that nothing was found, gives no entries.
        if (tableElements.size() > 4) {
            Element tableElement = tableElements.get(4);

            if (tableElement != null) {
                Locale locale = Locale.getDefault();
                // Rows are gathered from all descendants, so rows of any table nested in this one
                // are walked as well.
                Elements trs = tableElement.getElementsByTag("tr");

                if (!trs.isEmpty()) {
                    // i counts every row, including the skipped ones, so only the very first row
                    // is treated as the header.
                    int i = 0;

                    for (Element tr: trs) {
                        // Skip the header row
                        if (i > 0) {
                            Elements tdElements = tr.getElementsByTag("td");

                            // Rows with fewer than two cells are skipped. A row with only two or
                            // three cells passes this check but then fails when the amount cells
                            // are reached, which the listener reports as an unreadable row.
                            if (tdElements.size() > 1) {
                                BankTransactionData transactionData = new BankTransactionData();
                                Element td0Element = tdElements.first();
                                // html() gives the cell's inner HTML, so any entity-encoded text
                                // in it stays encoded.
                                String trxDate = td0Element.html();

                                // The cell holds day/month/year separated by slashes. The parts
                                // are reversed and joined with dashes into year-month-day, and
                                // each part keeps its own text and padding. A cell with fewer than
                                // three parts throws IndexOutOfBoundsException.
                                String[] dateParts = trxDate.trim().split("/");

                                transactionData.setDate(String.format(locale, "%s-%s-%s", dateParts[2], dateParts[1], dateParts[0]));

                                // The remark and both amount cells are reached by next sibling
                                // element from the first cell, not by index into tdElements.
                                Element td1Element = td0Element.nextElementSibling();
                                String trxRemark = td1Element.html();

                                // Line breaks become pipes. For "TRANSFER   <br>ABC<br>", this
                                // step eats the spaces before the first break, giving
                                // "TRANSFER|ABC<br>". The next step turns the remaining break into
                                // "TRANSFER|ABC|", and the trailing pipe is then dropped, leaving
                                // "TRANSFER|ABC".
                                trxRemark = Pattern.compile("(?s)\\s{1,}<br>").matcher(trxRemark).replaceAll("|");
                                trxRemark = trxRemark.replaceAll("<br>", "|");

                                if (trxRemark.endsWith("|")) {
                                    trxRemark = trxRemark.substring(0, trxRemark.length()-1);
                                }

                                // Runs of two or more whitespace characters are removed outright,
                                // not shortened to one space, so "A  B" becomes "AB" while single
                                // spaces stay.
                                trxRemark = Pattern.compile("(?s)\\s{2,}").matcher(trxRemark).replaceAll("");

                                transactionData.setDescription(trxRemark.trim());

                                Element td2El = td1Element.nextElementSibling();

                                Element td3El = td2El.nextElementSibling();

                                // Dots are thousands separators and the comma is the decimal mark:
                                // "1.250.000,50" becomes "1250000.50" and parses to 1250000.5. An
                                // empty or non-numeric cell throws NumberFormatException, which
                                // the listener reports.
                                Double dbAmount = Double.parseDouble(td2El.html().trim().replaceAll("\\.", "").replaceAll(",", "."));
                                Double crAmount = Double.parseDouble(td3El.html().trim().replaceAll("\\.", "").replaceAll(",", "."));

                                // A positive debit cell marks a debit; otherwise the credit cell
                                // is used, so a row where both cells are 0 is recorded as a credit
                                // of 0.
                                if (dbAmount > 0) {
                                    transactionData.setType("DB");
                                    transactionData.setAmount(dbAmount);
                                } else {
                                    transactionData.setType("CR");
                                    transactionData.setAmount(crAmount);
                                }

                                transactionDataList.add(transactionData);
                            }
                        }

                        i++;
                    }
                }
            }

        }

        return transactionDataList;
    }

    /**
     * Open the account detail page to read the balance
     * @param callback StepCallback
     */
    private void fetchAccountDetail(final StepCallback callback) {
        // accountId is filled by the account list listener; without it no detail request is sent
        // and the chain stops here.
        if (accountId == null) {
            callback.onFailure(new RuntimeException("Mandiri : Account unique id does not available."));
        } else {
            throttle();

            // The id goes straight into the query string; the account list pattern only ever
            // captures digits for it.
            AndroidNetworking
                    .get(baseUrl + "/retail/AccountDetail.do?action=result&ACCOUNTID=" + accountId)
                    .setOkHttpClient(client())
                    .addHeaders(settings.getHeaders())
                    .addHeaders("Referer", referer)
                    .setPriority(Priority.IMMEDIATE)
                    .setExecutor(executor)
                    .build()
                    .getAsOkHttpResponse(createAccountDetailCallback(callback));
        }
    }

    /**
     * Build the listener for the account detail response.
     * @return OkHttpResponseListener
     */
    private OkHttpResponseListener createAccountDetailCallback(final StepCallback callback) {
        return new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                callback.onFailure(new RuntimeException(anError.getMessage()));
            }

            @Override
            public void onResponse(Response response) {
                updateReferer(response);

                if (!response.isSuccessful()) {
                    callback.onFailure(new RuntimeException("Mandiri : AccountDetail page request failed."));
                    return;
                }

                ResponseBody body = response.body();

                if (body != null) {
                    try {
                        // The balance is read from the fourth table, fifth row, last cell.
                        Elements tableElements = Jsoup.parse(body.string()).getElementsByTag("table");

                        if (tableElements.size() > 3) {
                            Element tableElement = tableElements.get(3);

                            if (tableElement != null) {
                                Elements trs = tableElement.getElementsByTag("tr");

                                if (trs.size() > 4) {
                                    Element trBalance = trs.get(4);

                                    if (trBalance != null) {
                                        Elements tds = trBalance.getElementsByTag("td");
                                        String balance = tds.last().html();

                                        // The currency prefix, thousands dots and decimal comma
                                        // are converted: "Rp. 2.500,75" becomes "2500.75" and
                                        // parses to 2500.75.
                                        balance = balance.replace("Rp.", "").trim().replaceAll("\\.", "").replaceAll(",", ".");

                                        // Stores the parsed amount in the scraper's balance field
                                        // for later use.
                                        MandiriBankScraper.this.balance = Double.parseDouble(balance);
                                    }
                                }
                            }
                        }

                        // The step succeeds even when the page layout does not match; balance then
                        // keeps whatever value it held before.
                        callback.onStep(response.code());
                    } catch (IOException e) {
                        callback.onFailure(new RuntimeException("Mandiri : Unable to get AccountDetail response body."));
                    }
                } else {
                    callback.onFailure(new RuntimeException("Mandiri : AccountDetail page no response body."));
                }
            }
        };
    }

    /**
     * Open the account list page
     * @param callback StepCallback
     */
    private void fetchAccountList(final StepCallback callback) {
        throttle();

        AndroidNetworking
                .get(baseUrl + "/retail/AccountList.do?action=acclist")
                .setOkHttpClient(client())
                .addHeaders(settings.getHeaders())
                .addHeaders("Referer", referer)
                .setPriority(Priority.IMMEDIATE)
                .setExecutor(executor)
                .build()
                .getAsOkHttpResponse(createAccountListCallback(callback));
    }

    /**
     * Build the listener for the account list response.
     * @return OkHttpResponseListener
     */
    private OkHttpResponseListener createAccountListCallback(final StepCallback callback) {
        return new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                callback.onFailure(new RuntimeException(anError.getMessage()));
            }

            @Override
            public void onResponse(Response response) {
                updateReferer(response);

                if (!response.isSuccessful()) {
                    callback.onFailure(new RuntimeException("Mandiri : AccountList page request failed."));
                    return;
                }

                ResponseBody body = response.body();

                if (body != null) {
                    try {
                        // Accounts are listed in the fourth table, and each row's fourth cell
                        // carries a sendForm call whose first argument is the account id.
                        Elements tableElements = Jsoup.parse(body.string()).getElementsByTag("table");

                        if (tableElements.size() > 3) {
                            Element tableElement = tableElements.get(3);

                            if (tableElement != null) {
                                Elements trs = tableElement.getElementsByTag("tr");

                                if (!trs.isEmpty()) {
                                    for (Element tr: trs) {
                                        Elements tds = tr.getElementsByTag("td");

                                        if (tds.size() > 3) {
                                            Element td4 = tds.get(3);

                                            if (td4 != null) {
                                                String rawScript = td4.outerHtml();
                                                // Captures the digits in sendForm('digits',this).
                                                // outerHtml is searched so that the cell's own
                                                // attributes are included along with its content.
                                                Pattern pattern = Pattern.compile("(?s)sendForm\\('([0-9]+?)',this\\)");
                                                Matcher matcher = pattern.matcher(rawScript);

                                                if (matcher.find()) {
                                                    accountId = matcher.group(1);
                                                }
                                            }
                                        }

                                        // The loop stops at the first row after accountId has been
                                        // set, so when several accounts are listed the first match
                                        // is kept.
                                        if (accountId != null) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Reports the step as done even when no account id was found.
                        // fetchAccountDetail then fails on the null id.
                        callback.onStep(response.code());
                    } catch (IOException e) {
                        callback.onFailure(new RuntimeException("Mandiri : Unable to get AccountList response body."));
                    }
                } else {
                    callback.onFailure(new RuntimeException("Mandiri : AccountList page no response body."));
                }
            }
        };
    }

    /**
     * Open MENU as a web page
     * @param callback StepCallback
     */
    private void openMenu(final StepCallback callback) {
        // The menu is fetched through fetchPage with the redirect page as its second argument. It
        // is the first step of fetchStatements.
        final String menuUrl = baseUrl + "/retail/common/menu.jsp";
        final String redirectUrl = baseUrl + "/retail/Redirect.do?action=forward";

        fetchPage(menuUrl, redirectUrl, callback);
    }

    /**
     * Open the transaction history form page
     * @param callback StepCallback
     */
    private void fetchTrxHistoryForm(final StepCallback callback) {
        // Must run before fetchStatement, because the statement request posts the option value
        // this step writes into settings.
        throttle();

        AndroidNetworking
                .get(baseUrl + "/retail/TrxHistoryInq.do?action=form")
                .setOkHttpClient(client())
                .addHeaders(settings.getHeaders())
                .addHeaders("Referer", referer)
                .setPriority(Priority.IMMEDIATE)
                .setExecutor(executor)
                .build()
                .getAsOkHttpResponse(createTrxHistoryFormCallback(callback));
    }

    /**
     * Build the listener for the transaction history form response.
     * @return OkHttpResponseListener
     */
    private OkHttpResponseListener createTrxHistoryFormCallback(final StepCallback callback) {
        return new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                callback.onFailure(new RuntimeException(anError.getMessage()));
            }

            @Override
            public void onResponse(Response response) {
                updateReferer(response);

                if (!response.isSuccessful()) {
                    callback.onFailure(new RuntimeException("Mandiri : TrxHistoryInq page request failed."));
                    return;
                }

                ResponseBody body = response.body();

                if (body != null) {
                    try {
                        // Reads every option of the account drop-down on the history form.
                        Elements optionElements = Jsoup.parse(body.string()).select("select[name=fromAccountID] > option");
                        String accountSelect = null;

                        if (!optionElements.isEmpty()) {
                            for (Element optionElement: optionElements) {
                                String rawVal = optionElement.html();

                                // An option matches when its shown text contains the configured
                                // account selection. The loop does not stop at a match, so if
                                // several options match, the last one wins.
                                if (rawVal.contains(settings.getAccountSelect())) {
                                    accountSelect = optionElement.val();
                                }
                            }
                        }

                        if (accountSelect != null) {
                            // Overwrites the configured selection with the option's value, which
                            // fetchStatement then posts as fromAccountID.
                            settings.setAccountSelect(accountSelect);
                            callback.onStep(response.code());
                        } else {
                            callback.onFailure(new RuntimeException("Mandiri : The TrxHistoryInq account number value not found"));
                        }
                    } catch (IOException e) {
                        callback.onFailure(new RuntimeException("Mandiri : Unable to get TrxHistoryInq response body."));
                    }
                } else {
                    callback.onFailure(new RuntimeException("Mandiri : TrxHistoryInq page no response body."));
                }
            }
        };
    }

    /**
     * Build the listener for the login response.
     * @return OkHttpResponseListener
     */
    private OkHttpResponseListener createLoginCallback(final StepCallback callback) {
        return new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                callback.onFailure(new RuntimeException(anError.getMessage()));
            }

            @Override
            public void onResponse(Response response) {
                updateReferer(response);

                if (!response.isSuccessful()) {
                    callback.onFailure(new RuntimeException("Mandiri : Login page request failed."));
                    return;
                }

                ResponseBody body = response.body();

                if (body != null) {
                    try {
                        // The login form is shown again when the login did not go through
                        Pattern pattern = Pattern.compile("(?s)name=\"userID\"");
                        // The body is consumed here and searched once for the login form's user
                        // field.
                        Matcher matcher = pattern.matcher(body.string());

                        if (matcher.find()) {
                            callback.onFailure(new RuntimeException("Mandiri : Failed to login, maybe you already logged in previously while not yet logged out."));
                        } else {
                            // loggedIn is set only when the response no longer carries that field.
                            loggedIn = true;
                            callback.onStep(response.code());
                        }
                    } catch (IOException e) {
                        callback.onFailure(new RuntimeException("Mandiri : Unable to get Landing response body."));
                    }
                } else {
                    callback.onFailure(new RuntimeException("Mandiri : Login page no response body."));
                }
            }
        };
    }

    /**
     * Build the listener for the landing page response.
     * @return OkHttpResponseListener
     */
    private OkHttpResponseListener createLandingCallback(final StepCallback callback) {
        return new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                callback.onFailure(new RuntimeException(anError.getMessage()));
            }

            @Override
            public void onResponse(Response response) {
                updateReferer(response);
                // Only the status is used from the landing page, so the response is closed at
                // once; isSuccessful and code still work because they come from the status line,
                // not the body.
                response.close();

                if (!response.isSuccessful()) {
                    callback.onFailure(new RuntimeException("Mandiri : Landing page request failed."));
                    return;
                }

                // Sets the URL that login posts to, so login must follow a successful
                // openLoginPage.
                loginUrl = baseUrl + "/retail/Login.do";
                landed = true;
                callback.onStep(response.code());
            }
        };
    }

    @Override
    public void fetchStatements(final StatementCallback callback) {
        // Each step starts the next from its onStep, and each onFailure forwards to the caller's
        // callback. The first failure therefore ends the chain, and no later request is sent. The
        // httpStatus values passed between steps are not used.
        openMenu(new StepCallback() {
            @Override
            public void onStep(int httpStatus) {
                fetchAccountList(new StepCallback() {
                    @Override
                    public void onStep(int httpStatus) {
                        fetchAccountDetail(new StepCallback() {
                            @Override
                            public void onStep(int httpStatus) {
                                fetchTrxHistoryForm(new StepCallback() {
                                    @Override
                                    public void onStep(int httpStatus) {
                                        fetchStatement(callback);
                                    }

                                    @Override
                                    public void onFailure(RuntimeException e) {
                                        callback.onFailure(e);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(RuntimeException e) {
                                callback.onFailure(e);
                            }
                        });
                    }

                    @Override
                    public void onFailure(RuntimeException e) {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(RuntimeException e) {
                callback.onFailure(e);
            }
        });
    }

    @Override
    public void openLoginPage(final StepCallback callback) throws RuntimeException {
        // Unlike the later requests, this first one sends no Referer and does not call throttle().
        AndroidNetworking
                .get(baseUrl)
                .setOkHttpClient(client())
                .addHeaders(settings.getHeaders())
                .setPriority(Priority.IMMEDIATE)
                .setExecutor(executor)
                .build()
                .getAsOkHttpResponse(createLandingCallback(callback));
    }

    @Override
    public void login(final StepCallback callback) {
        try {
            // Readiness check, throttling and request setup share one try, so a RuntimeException
            // from any of them reaches callback.onFailure instead of the caller.
            checkLoginReady();
            throttle();

            Map<String, String> params = new HashMap<>();
            params.put("action", "result");
            params.put("userID", settings.getUsername());
            params.put("password", settings.getPassword());
            // The form is posted as if its image submit button were clicked at 0,0; HTML forms
            // send such a click as the name with .x and .y coordinates.
            params.put("image.x", "0");
            params.put("image.y", "0");

            AndroidNetworking
                    .post(loginUrl)
                    .setOkHttpClient(client())
                    .addHeaders(settings.getHeaders())
                    .addHeaders("Referer", referer)
                    .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                    .addBodyParameter(params)
                    .setPriority(Priority.IMMEDIATE)
                    .setExecutor(executor)
                    .build()
                    .getAsOkHttpResponse(createLoginCallback(callback));
        } catch (RuntimeException e) {
            callback.onFailure(e);
        }
    }

    @Override
    public void logout(final StepCallback callback) {
        // Logout goes through fetchPage with the logout page and the banner page, and reports to
        // the given callback.
        fetchPage(baseUrl + "/retail/Logout.do?action=result", baseUrl + "/retail/common/banner.jsp", callback);
    }
}
