/*
 * Opens and refreshes the statement window for one account at a time. It fetches the statement
 * from the server and merges it with the last one cached for that account, so operations already
 * stopped stay stopped. It then shows or updates a single OperationsDialog. showOperations
 * switches accounts and disposes the old window; refreshDialog reloads only while that window is
 * showing.
 */
package com.melrinia.ticker.monitor;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.TickerLog;
import com.melrinia.ticker.net.DigestTransport;
import com.melrinia.ticker.net.ServiceTickerException;
import com.melrinia.ticker.net.TransportException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public class OperationsManager {
  /**
   * Keeps the last OperationsData per account, keyed by bic followed by account; currency is not
   * part of the key.
   */
  private HashMap cache;
  /**
   * Header of the most recent successful load, or null when the response had no header element.
   */
  private OperationHeader header;

  /**
   * Account shown last; all three values must be set before refreshDialog reloads anything.
   */
  private String bic;
  private String account;
  private String currency;

  private OperationsDialog dialog;

  private ResourceBundle messages;

  public OperationsManager() {
    super();
    cache = new HashMap();

    this.bic = null;
    this.account = null;
    this.currency = null;

    dialog = null;

    messages =
      ResourceBundle.getBundle(
          OperationsManager.class.
          getPackage().getName().replaceAll("\\.", "/")+"/rc/OpersDialog");
  }

  public final void refreshDialog() {
    if (!isDialogShowing())
      return;
    if (bic == null || account == null || currency == null)
      return;
    OperationsData data =
      loadExtract(bic, account, currency);
    if (data == null) //Error
      return;
    dialog.refresh(data.getHeader(), data.getOperationList());
  }

  public final void showOperations(String bic, String account,
                                   String bankName, String currency)
  {
    // A different account or currency replaces the stored key and closes any open window. The same
    // account with its window open is just reloaded and raised.
    if (!(bic.equals(this.bic) &&
          account.equals(this.account) &&
          currency.equals(this.currency)))
    {
      this.bic = bic;
      this.account = account;
      this.currency = currency;
      if (isDialogShowing())
        dialog.dispose();
    }
    else {
      if (isDialogShowing()) {
        refreshDialog();
        bringToFront();
        return;
      }
    }
    OperationsData data =
      loadExtract(bic, account, currency);
    // loadExtract has already shown an error dialog for a failed load, so no window is opened.
    if (data == null) //Error
      return;
    OperationHeader info = data.getHeader();
    info.setValue("BANK_NAME", bankName);
    info.setValue("CUR", currency);
    dialog = new OperationsDialog(
      info, data.getOperationList()
    );
    dialog.show();
  }

  /**
   * Iconifies the dialog.
   */
  public final void minimize() {
    if (dialog == null)
      return;
    dialog.setExtendedState(JFrame.ICONIFIED);
  }

  /**
   * Posts BIC, ACCS and CUR to the extract service. If the transport or service call throws, it
   * shows an error dialog and returns null.
   */
  private OperationsData
    loadExtract(String bic, String account, String currency)
  {
    new Placeholder();
    XmlElement output = null;
    try {
      final String BIC = bic;
      final String ACCOUNT = account;
      final String CUR = currency;
      HashMap parameters = new HashMap();
      parameters.put("BIC", BIC);
      parameters.put("ACCS", ACCOUNT);
      parameters.put("CUR", CUR);
      DigestTransport transport = DigestTransport.getInstance();
      TickerLog.log("Получение выписки по счету. Начало");
      output = transport.send(
        "/uticker/protected/ExtractLoader", parameters);
      TickerLog.log("Получение выписки по счету. Конец");
    } catch (TransportException e) {
      String message = e.getMessage();
      String title = messages.getString("errorTitle");
      MessageDialog.
        showDialog(null, title, message, 0);
    } catch (ServiceTickerException e) {
      String message = e.getMessage();
      String title = messages.getString("errorTitle");
      MessageDialog.
        showDialog(null, title, message, 0);
    }

    if (output == null)
      return null;

    Enumeration headers = output.childrenByName("header");
    this.header = null;
    if (headers.hasMoreElements()){
      XmlElement element = (XmlElement) headers.nextElement();
      this.header = new OperationHeader(element);
    }

    // Merges with the cached statement. Operations not seen before go first in server order and
    // known ones follow, carrying over their stopped state; cached ones absent from the response
    // are dropped. Example: a cache holding a and b with a response of a, c, b, d yields c, d, a,
    // b.
    String mark = bic + account;
    OperationsData data = (OperationsData) cache.get(mark);
    LinkedHashMap newData = new LinkedHashMap();
    LinkedHashMap dataToSave = new LinkedHashMap();
    for (Enumeration attrs = output.childrenByName("oper");
         attrs.hasMoreElements(); )
    {
      XmlElement operation = (XmlElement) attrs.nextElement();
      OperationRecord record = new OperationRecord(operation);
      Object id = record.getId();
      if (data == null) {
        newData.put(id, record);
        continue;
      }
      OperationRecord oldRecord =
        data.getOperation(id);
      if (oldRecord == null) {
        newData.put(id, record);
      }
      else {
        if (oldRecord.isStopped())
          record.stop();
        dataToSave.put(id, record);
      }
    }
    newData.putAll(dataToSave);
    data = new OperationsData(this, header, newData);
    cache.put(mark, data);
    return data;
  }

  private boolean isDialogShowing() {
    if (dialog == null)
      return false;
    return dialog.isShowing();
  }

  public final void bringToFront() {
    if (dialog == null)
      return;
    int state = dialog.getExtendedState();
    // An iconified window is restored and nothing more; otherwise show() raises it unless it is
    // already active.
    if (state == JFrame.ICONIFIED) {
      dialog.setExtendedState(JFrame.NORMAL);
      return;
    }
    if (!dialog.isActive())
      dialog.show();
  }

  public final OperationHeader getHeader() {
    return header;
  }
}
