/*
 * Response wrapper that carries a list of Turnover entries, exposed through a getter only.
 */
package ua.com.galvofen.autoclient.app.turnover;

import java.util.List;

public class GetTurnoversResponse {

    private List<Turnover> turnovers;


    public List<Turnover> getTurnovers() {
        return turnovers;
    }

}
