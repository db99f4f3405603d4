package com.melrinia.security.du.tree.node;

import com.melrinia.security.du.model.CertificateInfo;
import com.melrinia.security.du.details.CertInfoPanel;

import javax.swing.ImageIcon;

/**
 * Представляет точку состояния дерева токенов для сертификата.
 * 
 */

public final class CertificateNode extends BaseNode {

	/**
	 * Fixed at construction from the certificate's common name.
	 */
	private String	label;	// Подпись узла

	/**
	 * Создаёт точку состояния для сертификата по его информации.
	 * 
	 * @param certInfo
	 *            информация сертификата
	 */

	public CertificateNode(CertificateInfo certInfo) {
		super(certInfo);
		setIcon(new ImageIcon(getClass().getResource("/icons/nodes/CERTIFICATE_16.png")));
		setPanel(new CertInfoPanel(certInfo));
		label = certInfo.getCommonName();
	}

	// Подпись узла
	@Override
	public final String toString() {
		return label;
	}

	// Загружает данные дочерних узлов
	@Override
	public final boolean loadChildren() {
		// Certificates have no children, so there is never anything to reload.
		return false;
	}

}
