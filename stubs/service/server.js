// Stand-in for three outside servers the app calls, on http://127.0.0.1:1338 (Node built-ins only):
//  - the Imgur image host (POST /3/image upload, GET /<id>[s|b|m|l|h|t].jpg, GET /2/delete/<hash>,
//    DELETE /3/image/<hash>), images kept in memory;
//  - Google Directions (GET /maps/api/directions/xml), an L-shaped route computed from the coordinates;
//  - the Facebook Graph place search (GET /search?type=place...), filtering places.json.
const http = require('http');
const crypto = require('crypto');
const path = require('path');
const fs = require('fs');

const HOST = '127.0.0.1';
const PORT = Number(process.env.STUB_PORT) || 1338;
const BASE = `http://${HOST}:${PORT}`;
const PLACES = JSON.parse(fs.readFileSync(path.join(__dirname, 'places.json'), 'utf8'));

function send(res, status, body, type) {
  res.writeHead(status, { 'Content-Type': type || 'application/json; charset=utf-8' });
  res.end(typeof body === 'string' || Buffer.isBuffer(body) ? body : JSON.stringify(body));
}

// ---------- image host (Imgur API) ----------
const images = new Map(); // id -> {bytes, type, hash}
const hashes = new Map(); // deletehash -> id

function randomText(chars, n) {
  let s = '';
  for (const b of crypto.randomBytes(n)) s += chars[b % chars.length];
  return s;
}

// Image ids use digits and capitals only, so a lowercase size letter after them is unambiguous.
function newId() {
  let id;
  do id = randomText('0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ', 7); while (images.has(id));
  return id;
}

function sniffType(b) {
  if (b[0] === 0x89 && b[1] === 0x50) return 'image/png';
  if (b[0] === 0x47 && b[1] === 0x49) return 'image/gif';
  return 'image/jpeg';
}

function fromBase64(text) {
  const t = text.replace(/^data:[^,]*,/, '').replace(/ /g, '+').replace(/\s/g, '');
  return /^[A-Za-z0-9+/]+=*$/.test(t) ? Buffer.from(t, 'base64') : null;
}

// Returns the image bytes of an upload request body, or null.
function imageFromBody(body, contentType) {
  const ct = (contentType || '').toLowerCase();
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType || '');
  if (ct.startsWith('multipart/form-data') && m) {
    const sep = Buffer.from('--' + (m[1] || m[2]).trim());
    let pos = body.indexOf(sep);
    while (pos >= 0) {
      const start = pos + sep.length;
      const next = body.indexOf(sep, start);
      if (next < 0) break;
      const part = body.subarray(start, next);
      const headEnd = part.indexOf('\r\n\r\n');
      if (headEnd >= 0) {
        const head = part.subarray(0, headEnd).toString('utf8');
        const data = part.subarray(headEnd + 4, part.length - 2); // drop the CRLF before the next boundary
        if (/name="image"/i.test(head)) {
          const type = /content-type:\s*([^\s;]+)/i.exec(head);
          const isFile = /filename=/i.test(head) || (type && !/^text\//i.test(type[1]));
          return isFile ? data : fromBase64(data.toString('latin1')) || data;
        }
      }
      pos = next;
    }
    return null;
  }
  if (ct.startsWith('application/x-www-form-urlencoded')) {
    const v = new URLSearchParams(body.toString('latin1')).get('image');
    return v ? fromBase64(v) : null;
  }
  return body.length ? body : null;
}

function upload(req, res, body) {
  const bytes = imageFromBody(body, req.headers['content-type']);
  if (!bytes || !bytes.length) {
    return send(res, 400, { data: { error: 'No image data was sent to the upload api', request: '/3/image', method: 'POST' }, success: false, status: 400 });
  }
  const id = newId();
  const hash = randomText('abcdefghijklmnopqrstuvwxyz0123456789', 15);
  const type = sniffType(bytes);
  images.set(id, { bytes, type, hash });
  hashes.set(hash, id);
  send(res, 200, {
    data: { id, type, size: bytes.length, datetime: Math.floor(Date.now() / 1000), deletehash: hash, link: `${BASE}/${id}.jpg` },
    success: true, status: 200,
  });
}

function removeImage(res, hash, route, method) {
  const id = hashes.get(hash);
  if (!id) {
    return send(res, 404, { data: { error: 'Unable to find an image with the deletehash ' + hash, request: route, method }, success: false, status: 404 });
  }
  hashes.delete(hash);
  images.delete(id);
  send(res, 200, { data: true, success: true, status: 200 });
}

// GET /<id>.jpg or a size variant /<id><s|b|t|m|l|h>.jpg (all serve the stored bytes).
function serveImage(res, name) {
  let img = images.get(name);
  if (!img && /[sbtmlh]$/.test(name)) img = images.get(name.slice(0, -1));
  if (!img) return send(res, 404, { data: { error: 'Not found' }, success: false, status: 404 });
  send(res, 200, img.bytes, img.type);
}

// ---------- geometry ----------
function haversine(a, b) {
  const r = Math.PI / 180, R = 6371000;
  const dLat = (b.lat - a.lat) * r, dLng = (b.lng - a.lng) * r;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.sin(dLng / 2) ** 2;
  return 2 * R * Math.asin(Math.sqrt(h));
}

function parseLatLng(s) {
  const m = /^\s*(-?\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)\s*$/.exec(s || '');
  if (!m) return null;
  const p = { lat: Number(m[1]), lng: Number(m[2]) };
  return Math.abs(p.lat) <= 90 && Math.abs(p.lng) <= 180 ? p : null;
}

// ---------- Google Directions ----------
// Google's encoded polyline algorithm.
function encodePolyline(points) {
  let out = '', pLat = 0, pLng = 0;
  const enc = (v) => {
    v = v < 0 ? ~(v << 1) : v << 1;
    let s = '';
    while (v >= 0x20) { s += String.fromCharCode((0x20 | (v & 0x1f)) + 63); v >>= 5; }
    return s + String.fromCharCode(v + 63);
  };
  for (const p of points) {
    const lat = Math.round(p.lat * 1e5), lng = Math.round(p.lng * 1e5);
    out += enc(lat - pLat) + enc(lng - pLng);
    pLat = lat; pLng = lng;
  }
  return out;
}

const xmlEscape = (s) => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
const fmt = (p) => `${p.lat.toFixed(5)}, ${p.lng.toFixed(5)}`;
const loc = (tag, p) => `<${tag}><lat>${p.lat.toFixed(7)}</lat><lng>${p.lng.toFixed(7)}</lng></${tag}>`;
const distText = (m) => (m < 1000 ? `${Math.round(m)} m` : `${(m / 1000).toFixed(m < 100000 ? 1 : 0)} km`);
function durText(s) {
  const mins = Math.max(1, Math.round(s / 60)), h = Math.floor(mins / 60), m = mins % 60;
  const ms = `${m} min${m === 1 ? '' : 's'}`;
  return h ? `${h} hour${h === 1 ? '' : 's'}${m ? ' ' + ms : ''}` : ms;
}
const SPEED = 30 / 3.6; // metres per second at 30 km/h
const valueText = (tag, v, t) => `<${tag}><value>${v}</value><text>${t}</text></${tag}>`;

function compass(a, b) {
  if (Math.abs(b.lat - a.lat) > Math.abs(b.lng - a.lng)) return b.lat > a.lat ? 'north' : 'south';
  return b.lng > a.lng ? 'east' : 'west';
}

function directions(q) {
  const o = parseLatLng(q.get('origin')), d = parseLatLng(q.get('destination'));
  if (!o || !d) {
    return '<?xml version="1.0" encoding="UTF-8"?>\n<DirectionsResponse>\n <status>INVALID_REQUEST</status>\n</DirectionsResponse>\n';
  }
  const mode = (q.get('mode') || 'driving').toUpperCase();
  const corner = { lat: o.lat, lng: d.lng }; // first along the parallel, then along the meridian
  const segs = [[o, corner], [corner, d]].filter(([a, b]) => haversine(a, b) > 0.5);
  if (!segs.length) segs.push([o, d]);
  let total = 0, steps = '';
  segs.forEach(([a, b], i) => {
    const m = Math.round(haversine(a, b)), s = Math.round(m / SPEED);
    total += m;
    let instr = `Head <b>${compass(a, b)}</b>`;
    if (i > 0) {
      const [pa] = segs[i - 1];
      const cross = (a.lng - pa.lng) * (b.lat - a.lat) - (a.lat - pa.lat) * (b.lng - a.lng);
      instr = `Turn <b>${cross > 0 ? 'left' : 'right'}</b> heading <b>${compass(a, b)}</b>`;
    }
    if (i === segs.length - 1) instr += `<div style="font-size:0.9em">Destination will be at ${fmt(d)}</div>`;
    steps += `  <step>\n   <travel_mode>${mode}</travel_mode>\n   ${loc('start_location', a)}\n   ${loc('end_location', b)}\n`
      + `   <polyline><points>${xmlEscape(encodePolyline([a, b]))}</points></polyline>\n`
      + `   ${valueText('duration', s, durText(s))}\n   <html_instructions>${xmlEscape(instr)}</html_instructions>\n`
      + `   ${valueText('distance', m, distText(m))}\n  </step>\n`;
  });
  const secs = Math.round(total / SPEED);
  const path = [o, ...segs.map(([, b]) => b)];
  const sw = { lat: Math.min(o.lat, d.lat), lng: Math.min(o.lng, d.lng) };
  const ne = { lat: Math.max(o.lat, d.lat), lng: Math.max(o.lng, d.lng) };
  return '<?xml version="1.0" encoding="UTF-8"?>\n<DirectionsResponse>\n <status>OK</status>\n <route>\n'
    + `  <summary>${xmlEscape(fmt(o) + ' to ' + fmt(d))}</summary>\n  <leg>\n${steps}`
    + `  ${valueText('duration', secs, durText(secs))}\n  ${valueText('distance', total, distText(total))}\n`
    + `  ${loc('start_location', o)}\n  ${loc('end_location', d)}\n`
    + `  <start_address>${fmt(o)}</start_address>\n  <end_address>${fmt(d)}</end_address>\n  </leg>\n`
    + '  <copyrights>Stand-in directions service</copyrights>\n'
    + `  <overview_polyline><points>${xmlEscape(encodePolyline(path))}</points></overview_polyline>\n`
    + `  <bounds>${loc('southwest', sw)}${loc('northeast', ne)}</bounds>\n </route>\n</DirectionsResponse>\n`;
}

// ---------- Facebook Graph place search ----------
function placeSearch(q) {
  const err = (msg) => ({ error: { message: msg, type: 'OAuthException', code: 100 } });
  if (q.get('type') !== 'place') return [400, err('(#100) Unsupported type: ' + q.get('type'))];
  const center = parseLatLng(q.get('center'));
  if (q.has('center') && !center) return [400, err('(#100) Invalid center')];
  const distance = q.has('distance') ? Number(q.get('distance')) : Infinity;
  const limit = q.has('limit') ? Math.max(0, parseInt(q.get('limit'), 10) || 0) : 25;
  const text = (q.get('q') || '').toLowerCase();
  const found = PLACES
    .map((p) => ({ p, d: center ? haversine(center, { lat: p.location.latitude, lng: p.location.longitude }) : 0 }))
    .filter(({ p, d }) => d <= distance && p.name.toLowerCase().includes(text))
    .sort((a, b) => a.d - b.d)
    .slice(0, limit)
    .map(({ p }) => p);
  return [200, { data: found }];
}

// ---------- routing ----------
const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    try {
      const url = new URL(req.url, BASE);
      const p = url.pathname, body = Buffer.concat(chunks);
      let m;
      if (req.method === 'POST' && /^\/3\/(image|upload)\/?$/.test(p)) return upload(req, res, body);
      if (req.method === 'GET' && (m = /^\/2\/delete\/([^/]+)$/.exec(p))) return removeImage(res, m[1], p, 'GET');
      if (req.method === 'DELETE' && (m = /^\/3\/image\/([^/]+)$/.exec(p))) return removeImage(res, m[1], p, 'DELETE');
      if (req.method === 'GET' && p === '/maps/api/directions/xml') return send(res, 200, directions(url.searchParams), 'application/xml; charset=UTF-8');
      if (req.method === 'GET' && p === '/search') { const [s, b] = placeSearch(url.searchParams); return send(res, s, b); }
      if (req.method === 'GET' && (m = /^\/([A-Za-z0-9]+)\.(?:jpg|jpeg|png|gif)$/.exec(p))) return serveImage(res, m[1]);
      if (req.method === 'GET' && p === '/') return send(res, 200, 'ok\n', 'text/plain');
      send(res, 404, { error: { message: 'Unknown path ' + p } });
    } catch (e) {
      send(res, 500, { error: { message: String(e) } });
    }
  });
});

server.listen(PORT, HOST, () => console.log(`stub service listening on ${BASE}`));
