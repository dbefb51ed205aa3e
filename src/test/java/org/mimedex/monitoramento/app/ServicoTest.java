/*
 * Calls LogicaService and MonitoramentoDAO directly, with no screen. It covers paging of alerts,
 * how a refused login and an ended session affect later calls, the membership payment status that
 * the test server can switch, and the one-row store of the vehicle being monitored. The service
 * tests first log in through the shared LogicaService singleton, whose URL and token the base
 * class resets before each test.
 */
package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.data.bean.RespAdesaoStatus;
import org.mimedex.data.db.dao.MonitoramentoDAO;
import org.mimedex.data.db.domain.MonitoramentoTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespEventoList;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls the app offers with no screen yet. */
@RunWith(RobolectricTestRunner.class)
public class ServicoTest extends TesteBase {

    @Test
    public void listaAlertaPaginaOsEventosDoVeiculo() throws Exception {
        LogicaService servico = LogicaService.getInstance();
        servico.autentica("gestor", "gestor123", null, null, null, null, null);
        // With these arguments the page holds 2 of the 3 alerts counted in the total.
        RespEventoList pagina = servico.listaAlerta(2, 0, 1, 0);
        assertEquals(3, pagina.getQuantidadeTotal());
        assertEquals(2, pagina.getLista().size());
        assertEquals("Ignição ligada", pagina.getLista().get(0).getAlerta());
        assertEquals("ABC1D23", pagina.getLista().get(0).getVeiculoPlaca());
        // Changing only the last argument from 0 to 3 gives a list whose first entry is critical.
        assertTrue(servico.listaAlerta(2, 0, 1, 3).getLista().get(0).getCritico());
    }

    @Test
    public void respostaSemSessaoNaoDerrubaAsChamadas() throws Exception {
        LogicaService servico = LogicaService.getInstance();
        servico.autentica("gestor", "gestor123", null, null, null, null, null);
        // A refused login carries no token: the session in use stays.
        assertFalse(servico.autentica("gestor", "errada", null, null, null, null, null).getLogado());
        assertTrue(servico.listaVeiculo(10, 0, 0, null, null, null, null).getLogado());
        // With the session ended the server sends no report: the call gives null.
        servico.logout();
        assertNull(servico.trajeto(1, "01/01/202400:00", "01/01/202423:59"));
    }

    @Test
    public void adesaoRespondeNaoPagaAteOTesteMarcarPaga() throws Exception {
        LogicaService servico = LogicaService.getInstance();
        servico.autentica("cliente", "cliente123", null, null, null, null, null);
        RespAdesaoStatus status = servico.adesaoStatus();
        assertTrue(status.getLogado());
        assertFalse(status.getPago());
        assertEquals(1, status.getClienteId());
        assertEquals("2", status.getQuantidadeVeiculo());
        assertFalse(servico.adesaoPago(1).getProcessado());

        // The test server switches client 1 to paid; adesaoPago then reports processed, and
        // adesaoStatus reports paid.
        servidor.setAdesaoPaga(1, true);
        assertTrue(servico.adesaoPago(1).getProcessado());
        assertTrue(servico.adesaoStatus().getPago());
    }

    @Test
    public void monitoramentoGuardaELeOVeiculo() {
        MonitoramentoDAO dao = new MonitoramentoDAO(RuntimeEnvironment.getApplication());
        // The table starts empty, so getMonitorando gives null.
        assertNull(dao.getMonitorando());
        MonitoramentoTbl novo = new MonitoramentoTbl();
        novo.setVeiculoId(3);
        assertTrue(dao.save(novo));
        // A second new row breaks the single-row rule and is refused.
        assertFalse(dao.save(novo));
        // The row read back carries its stored identity, so saving it again updates it instead of
        // adding a second row.
        MonitoramentoTbl lido = dao.getMonitorando();
        assertEquals(3, lido.getVeiculoId());
        lido.setVeiculoId(4);
        assertTrue(dao.save(lido));
        assertEquals(4, dao.getMonitorando().getVeiculoId());
    }
}
